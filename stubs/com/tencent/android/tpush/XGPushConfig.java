// Stand-in for the XG (Tencent) push SDK's XGPushConfig, which no registry serves: the device token that
// XGPushManager.registerPush obtained, kept in the app's preferences; null before any registration.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static final String PREFERENCES = "xg_push";
    static final String KEY_TOKEN = "token";

    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
