/*
 * Builds query strings and request signatures for HTTP calls. signHttpParam stamps the map with
 * the current time and joins all parameters in descending key order. It then appends a key made
 * from the user id and the same timestamp, and stores the MD5 of the encoded result under "sign".
 * paramMapToString can then turn the finished map into an encoded query.
 */
package com.velvovex.hirecar.network;

import android.text.TextUtils;

import com.velvovex.hirecar.utils.MD5Util;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * @Description http请求链接字符串拼接
 */
public class UrlRequestStringUtils {
    /**
     * Fallback that getSubUserID hashes when the given user id is empty or shorter than 24
     * characters.
     */
    private static String USER_ID_DEFAULT = "YOUR_DEFAULT_USER_KEY";

    /**
     * 将参数集合转化为字符串(&连接)
     */
    public static final String paramMapToString(Map<String, String> paramMap) {
        if (null != paramMap) {
            StringBuilder urlParamsBuilder = new StringBuilder();
            Set<Map.Entry<String, String>> set = paramMap.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            try {
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    // Keys and values are percent-encoded as UTF-8; a null key or value makes
                    // encode throw, and the catch below turns that into a null result.
                    urlParamsBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    if (it.hasNext()) {
                        urlParamsBuilder.append('&');
                    }
                }
                return urlParamsBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null for a null map or a failed encoding; an empty map gives an empty string.
        return null;
    }

    public static void signHttpParams(String userID, Map<String, String> paramMap) {
    }

    /**
     * get user valid value
     *
     * @param user
     */
    private static String getSubUserID(String user) {
        if (TextUtils.isEmpty(user) || user.length() < 24) {
            user = MD5Util.MD5Encode(USER_ID_DEFAULT, null);
        }
        // Characters 8 to 23, so 16 characters of the id.
        return user.substring(8, 24);
    }

    /**
     * 当前时间戳，单位为毫秒
     */
    private static String getCurrentTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        long timeStamp = calendar.getTimeInMillis();
        return String.valueOf(timeStamp);
    }

    /**
     * get user secret key
     *
     * @param user
     * @param timeStamp
     */
    private static String getUserKey(String user, String timeStamp) {
        return getSubUserID(user) + timeStamp;
    }

    private static StringBuilder getDescendParam(Map<String, String> paramMap) {
        TreeSet<String> keys = new TreeSet<String>(paramMap.keySet());
        StringBuilder src = new StringBuilder();
        for (String key : keys) {
            src.insert(0, "&");
            // TreeSet iterates keys in ascending order and each pair is inserted at the front, so
            // the result is descending with a trailing &: a=1 and b=2 give "b=2&a=1&".
            src.insert(0, key + "=" + paramMap.get(key));
        }
        return src;
    }

    /**
     * 增加签名后的参数
     *
     * @param userID
     * @param paramMap
     */
    public static void signHttpParam(String userID, Map<String, String> paramMap) {
        final String timeStamp = getCurrentTimeStamp();
        // Added before the signed string is built so the timestamp is covered by the signature;
        // sign is put afterwards and is not part of it.
        paramMap.put("timestamp", timeStamp);
        StringBuilder src = getDescendParam(paramMap);
        String userKey = getUserKey(userID, timeStamp);
        String sign = src.append(userKey).toString();
        String signResult = MD5Util.MD5Encode(URLEncoder.encode(sign), "");
        paramMap.put("sign", signResult);
    }
}
