/*
 * Builds the query URL for the input-tips web service from a keyword and a city.
 */
package com.velvovex.hirecar.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 高德 Web 服务的地址
 */
public class AMapSearchUtils {

    private static final String INPUT_TIPS_URL = "http://restapi.amap.com/v3/assistant/inputtips";

    /**
     * 输入提示的请求地址，关键字和城市按UTF-8编码
     */
    public static String getInputTipsURL(Context context, String keyword, String city) {
        // For example, the keyword "a b" becomes "a+b"; datatype=all is sent with every request.
        return INPUT_TIPS_URL + "?keywords=" + encode(keyword) + "&city=" + encode(city) + "&datatype=all";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only rewraps the checked exception.
            throw new RuntimeException(e);
        }
    }
}
