// Stand-in for the Alipay SDK's PayTask, which no registry serves. There is no Alipay app or cashier here, so a
// payment is never made: payV2 answers at once as the cashier does when the user backs out, resultStatus "6001"
// (user cancelled), with an empty result. It always answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
