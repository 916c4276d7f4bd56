package com.velvovex.hirecar;

import com.alipay.sdk.app.PayTask;
import com.velvovex.hirecar.network.URLConstant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The test's Alipay user who pays: Alipay's cashier takes the order and Alipay's server sends the channel's
 * notice of the payment to the backend (its notify_url), then the SDK answers 9000. Only for the tests that
 * name it in their config; the app's PayTask stand-in itself stays unpaid.
 */
@Implements(PayTask.class)
public class AlipayCashier {

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        notifyPaid(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", orderInfo);
        return result;
    }

    /** Alipay's asynchronous notice that the order of this order string was paid in full. */
    public static void notifyPaid(String orderInfo) {
        try {
            String body = "out_trade_no=" + field(orderInfo, "out_trade_no") + "&total_fee=" + field(orderInfo, "total_fee")
                    + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection connection = (HttpURLConnection) new URL(URLConstant.HOST + "/pay/notify/alipay").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!"success".equals(answer)) {
                throw new AssertionError("the backend refused the notice: " + answer);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        if (!m.find()) {
            throw new AssertionError(name + " not in " + orderInfo);
        }
        return URLEncoder.encode(m.group(1), StandardCharsets.UTF_8);
    }
}
