// Stand-in for the Umeng share SDK's ShareAction, which no registry serves. There is no sharing app or platform
// here to hand the title, text, link and image to, so share() takes the content as the platform would accept it and
// reports success: the callback's onResult is called for the chosen platform, posted to the main thread. Without a
// platform or a callback nothing is reported.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private UMShareListener listener;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        final UMShareListener shareListener = listener;
        final SHARE_MEDIA sharePlatform = platform;
        if (shareListener != null && sharePlatform != null) {
            new Handler(Looper.getMainLooper()).post(() -> shareListener.onResult(sharePlatform));
        }
    }
}
