// Stand-in for the WeChat SDK's IWXAPI, which no registry serves. WeChat is not installed here: the stand-in made by
// WXAPIFactory answers as such (not installed, cannot be opened, requests not sent), so nothing is ever paid.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
