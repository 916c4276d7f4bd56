// Stand-in for the XG (Tencent) push SDK's XGPushClickedResult, which no registry serves: the push whose
// notification (posted by XGNotifaction.doNotify) the user opened, as XGPushManager.onActivityStarted reads it.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
