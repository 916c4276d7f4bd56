package com.velvovex.hirecar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): plays the platform's part. The manifest's Application is made by the runner,
 * then the launcher activity is started and driven through its lifecycle, and each activity it
 * opens after it, against the backend stand-in; a PNG of each screen goes to target/screens/.
 * Run with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends JobTestBase {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The device: location allowed, and a GPS fix in central Beijing.
        Location fix = gpsFix(39.9087, 116.3975);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            for (int i = 0; i < 30; i++) {   // three seconds of the app's own time, with its requests answered
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                shadowOf(locationManager).simulateLocation(fix);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen passed: " + activity.getClass().getSimpleName() + " -> " + png);
            intent = shadowOf(activity).getNextStartedActivity();
            ViewPager guide = activity.findViewById(R.id.vp_guide);
            if (intent == null && guide != null) {   // a first run: the user reads the guide to its end
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                for (int page = 0; page < guide.getChildCount(); page++) {
                    View start = guide.getChildAt(page).findViewById(R.id.btn_guide_start);
                    if (start.getVisibility() == View.VISIBLE) {
                        start.performClick();
                    }
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }
}
