// Stand-in for the XG (Tencent) push SDK's XGIOperateCallback, which no registry serves: the outcome of a push
// operation such as registration (data is the token on success).
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flags);

    void onFail(Object data, int errCode, String msg);
}
