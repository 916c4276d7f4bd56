package com.velvovex.hirecar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.activity.Act_Login;
import com.velvovex.hirecar.utils.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import backend.HireCarServer;

/**
 * Base of the job tests: a fresh backend stand-in for each test, the app pointed at it through the
 * JVM's HTTP and HTTPS proxy settings (the code's host names stay) on a device that trusts the stand-in's
 * certificate, and a wait that lets the main looper run while the app's requests come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected HireCarServer server;

    @Before
    public void startBackend() throws Exception {
        // Each test is a fresh install, while the JVM (the process) stays: the process-wide session goes.
        Field session = AccountManager.class.getDeclaredField("mInstance");
        session.setAccessible(true);
        session.set(null, null);
        BaseActivity.setPressHome(false);
        server = HireCarServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getHttpsProxyPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(HireCarServer.trustingSocketFactory());
    }

    @After
    public void stopBackend() {
        try {
            settle();   // no answer is left to reach the next test
        } finally {
            server.stop();
        }
    }

    /**
     * Logs in through the login screen as a user does: phone number, SMS code (read from the backend's
     * log), login. A user with the approved ID that booking needs when {@code approved}.
     */
    protected void login(String phone, boolean approved) {
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        login.findViewById(R.id.btn_get_verificationcode).performClick();
        waitFor("the SMS code", () -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.edt_verificationcode)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the login", () -> AccountManager.getInstance().isLoined());
        if (approved) {   // the ID photos as the ID screen sends them, then the operator's approval
            Map<String, File> photos = new HashMap<>();
            for (String name : new String[] {"licenseImage", "idImage", "idHandImage"}) {
                photos.put(name, photo(name));
            }
            Map<String, String> params = new HashMap<>();
            params.put("userID", AccountManager.getInstance().getUserId());
            boolean[] sent = {false};
            HttpRequestManager.postRequest(URLConstant.ACCOUNT_INFO, params, photos,
                    new NetworkCallBack<BaseEntity>(BaseEntity.class) {
                        @Override
                        public void doSuccess(BaseEntity entity) {
                            sent[0] = true;
                        }

                        @Override
                        public void doFailure(int errorType, String msg) {
                            throw new AssertionError(msg);
                        }

                        @Override
                        public Dialog getDialog() {
                            return null;
                        }
                    });
            waitFor("the ID photos", () -> sent[0]);
            server.reviewIdentity(phone, true, "");
            AccountManager.getInstance().updateUserInfo(null, null);
            waitFor("the approved user", () -> AccountManager.getInstance().getUserInfo().getAuthLicense().isVerifySucesse());
        }
    }

    /** The backend's answer through the app's own request layer, as the logged-in user: the entity, or the refusal's message. */
    protected static <T extends BaseEntity> Object ask(String url, Class<T> type, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        params.put("userID", AccountManager.getInstance().getUserId());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        Object[] answer = {null};
        HttpRequestManager.postRequest(url, params, new NetworkCallBack<T>(type) {
            @Override
            public void doSuccess(T entity) {
                answer[0] = entity;
            }

            @Override
            public void doFailure(int errorType, String msg) {
                answer[0] = String.valueOf(msg);
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
        waitFor(url, () -> answer[0] != null);
        return answer[0];
    }

    /** The backend's entity for a request it must accept. */
    protected static <T extends BaseEntity> T call(String url, Class<T> type, String... keysAndValues) {
        Object answer = ask(url, type, keysAndValues);
        if (answer instanceof String) {
            throw new AssertionError(url + ": " + answer);
        }
        return type.cast(answer);
    }

    /** The backend's message refusing a request. */
    protected static String refusal(String url, String... keysAndValues) {
        Object answer = ask(url, BaseEntity.class, keysAndValues);
        if (!(answer instanceof String)) {
            throw new AssertionError(url + " accepted");
        }
        return (String) answer;
    }

    /** A small JPEG file, as the camera or the gallery gives one. */
    protected static File photo(String name) {
        try {
            File file = File.createTempFile(name, ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The network fails while the step runs (the app's route to the server leads nowhere), until the app has had
     * the failures of the requests it sent; then it is back.
     */
    protected static void whileNetworkFails(Runnable step) {
        String http = System.getProperty("http.proxyPort");
        String https = System.getProperty("https.proxyPort");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        try {
            step.run();
            settle();
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    /** Scrolls the list to its end and lets the scrolling stop there, as a user's swipe does (a load-more). */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor("the end in view", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits until the app's requests are all answered and their answers handled. */
    protected static void settle() {
        ThreadPoolExecutor requests;
        try {
            Field executor = HttpUtils.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            requests = (ThreadPoolExecutor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        int threads = requests.getCorePoolSize();
        do {
            shadowOf(Looper.getMainLooper()).idle();   // the answers so far handled, and the requests they send queued
            // A task for each of the pool's threads: they all run at once only when every request before them is done.
            CountDownLatch allThreads = new CountDownLatch(threads);
            for (int i = 0; i < threads; i++) {
                requests.execute(() -> {
                    allThreads.countDown();
                    try {
                        allThreads.await(10, TimeUnit.SECONDS);   // a request that never ends keeps no thread of the later tests
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
            try {
                if (!allThreads.await(10, TimeUnit.SECONDS)) {
                    throw new AssertionError("timed out waiting for the app's requests");
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Location allowed, and a GPS fix at this point. */
    protected static Location gpsFix(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
