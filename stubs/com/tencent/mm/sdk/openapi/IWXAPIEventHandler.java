// Stand-in for the WeChat SDK's IWXAPIEventHandler, which no registry serves: receives WeChat's requests and
// answers through IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
