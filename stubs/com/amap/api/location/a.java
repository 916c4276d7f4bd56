// Stand-in for the AMap location SDK's location core (class a), which no registry serves, holding what the SDK's
// locator d in src/main needs: the LocationManager d works over, the handler a_2 that d's messages go to (what 100: an
// AMapLocation, a fix or a failure, for every listener of LocationManagerProxy, on the main thread), the time of the
// last GPS status with three or more satellites in the fix (i, written by d) and whether GPS is running (b).
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

class a {

    /** SystemClock.elapsedRealtime() of the last GPS status with three or more satellites in the fix. */
    long i;
    /** Whether GPS is delivering: set by a fix (e), cleared when GPS stops or is switched off. */
    boolean gpsRunning;
    final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    final d locator;

    a(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locator = new d(context, locationManager, new a_2(context.getMainLooper()), this);
    }

    void b(boolean running) {
        gpsRunning = running;
    }

    class a_2 extends Handler {

        a_2(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners)) {
                    listener.onLocationChanged((AMapLocation) msg.obj);
                }
            }
        }
    }
}
