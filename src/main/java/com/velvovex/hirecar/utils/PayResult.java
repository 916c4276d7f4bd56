/*
 * Holds the resultStatus, result and memo entries of the map that Alipay's PayTask.payV2 returns.
 * A null map, or a missing key, leaves the matching field null.
 */
package com.velvovex.hirecar.utils;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 的支付结果
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    /**
     * 9000 成功，8000 处理中，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
