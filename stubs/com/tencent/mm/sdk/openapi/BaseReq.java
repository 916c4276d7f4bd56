// Stand-in for the WeChat SDK's BaseReq, which no registry serves: a request to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
