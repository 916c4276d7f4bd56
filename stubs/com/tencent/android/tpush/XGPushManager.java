// Stand-in for the XG (Tencent) push SDK's XGPushManager, which no registry serves. registerPush gives the device a
// token (40 random hex digits, made once and kept, see XGPushConfig) and hands it to the callback's onSuccess on the
// main thread. deliver(...) stands for the push service: it brings a push to the device the way the service does,
// as an XGNotifaction handed on the main thread to the callback set with setNotifactionCallback, or, when none is
// set, shown at once with doNotify(). onActivityStarted gives the push whose notification opened an activity.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

public class XGPushManager {

    static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";
    private static final AtomicInteger NEXT_NOTIFY_ID = new AtomicInteger(1000);
    private static volatile XGPushNotifactionCallback notifactionCallback;

    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
            context.getSharedPreferences(XGPushConfig.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(XGPushConfig.KEY_TOKEN, token).apply();
        }
        final String registeredToken = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(registeredToken, 0));
    }

    /** The push whose notification opened this activity, or null when the activity was not opened from one. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        String customContent = activity.getIntent().getStringExtra(EXTRA_CUSTOM_CONTENT);
        return customContent == null ? null : new XGPushClickedResult(customContent);
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    /** The push service delivering a push with this title, content and custom content (JSON) to the device. */
    public static void deliver(final Context context, String title, String content, String customContent) {
        final XGNotifaction notifaction = new XGNotifaction(context.getApplicationContext(),
                NEXT_NOTIFY_ID.getAndIncrement(), title, content, customContent);
        new Handler(Looper.getMainLooper()).post(() -> {
            XGPushNotifactionCallback callback = notifactionCallback;
            if (callback != null) {
                callback.handleNotify(notifaction);
            } else {
                notifaction.doNotify();
            }
        });
    }
}
