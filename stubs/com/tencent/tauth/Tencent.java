// Stand-in for Tencent's QQ Connect SDK (com.tencent.tauth.Tencent), which no registry serves. No QQ client is
// installed here, so single sign-on through it is not supported.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return false;
    }
}
