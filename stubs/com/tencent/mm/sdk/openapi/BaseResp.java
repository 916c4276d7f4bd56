// Stand-in for the WeChat SDK's BaseResp, which no registry serves: WeChat's answer, errCode 0 meaning success.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    public int errCode;
    public String errStr;
}
