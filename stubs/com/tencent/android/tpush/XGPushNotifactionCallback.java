// Stand-in for the XG (Tencent) push SDK's XGPushNotifactionCallback, which no registry serves: set with
// XGPushManager.setNotifactionCallback, it gets each arriving notification instead of it being shown.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction xGNotifaction);
}
