/*
 * Builds and sends a signed form POST through xUtils. The add methods collect parameters and
 * files. doRequest syncs extra cookies, moves userID into a header and signs the remaining
 * parameters with UrlRequestStringUtils. It then writes those parameters and any files as body
 * parameters and sends with no cache and 50000 timeouts.
 */
package com.velvovex.hirecar.network;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvovex.hirecar.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpPostRequest {

    private StringBuilder mUrlStringBuilder;
    private RequestCallBack<String> cb;
    private Map<String, String> extrasCookieMap;

    private Map<String, String> httpPostParams;
    private Map<String, File> httpPostFileParams;
    
    

    public HttpPostRequest(String url) {
        mUrlStringBuilder = new StringBuilder(url);
    }

    public static HttpPostRequest load(String url) {
    	
        HttpPostRequest postRequest = new HttpPostRequest(url);
        Logger.gLog().e(url);
        return postRequest;
    }

    public HttpPostRequest addHttpPostParams(Map<String, String> httpPostParams) {
        this.httpPostParams = httpPostParams;
        return this;
    }

    public HttpPostRequest addHttpFileParams(Map<String, File> httpPostFileParams) {
        this.httpPostFileParams = httpPostFileParams;
        return this;
    }

    public HttpPostRequest addExtrasCookieMap(Map<String, String> extrasCookieMap) {
        this.extrasCookieMap = extrasCookieMap;
        return this;
    }

    public HttpPostRequest addCallback(RequestCallBack<String> cb) {
        this.cb = cb;
        return this;
    }

    public void doRequest() {

        syncCookie();

        RequestParams requestParams = new RequestParams("UTF-8");

        // A null map is replaced and kept, so getHttpPostParams returns this new map afterwards.
        if (httpPostParams == null) {
            httpPostParams = new HashMap<String, String>();
        }

        Logger.gLog().e(httpPostParams);

        boolean isHasUserID = false;

        String userIDStr = "";
        // userID travels as a header rather than in the body. It is taken out before signing so
        // the signature covers only the other parameters; an absent userID signs with "".
        if (httpPostParams.containsKey("userID")) {
        	userIDStr = httpPostParams.get("userID");
            requestParams.addHeader("userID", userIDStr);
            httpPostParams.remove("userID");
            isHasUserID = true;
        }

        UrlRequestStringUtils.signHttpParam(userIDStr, httpPostParams);

        // The caller's map is changed in place during this call. Whatever keys it holds after
        // signing are sent, then userID is restored and any "sign" entry dropped.
        for (String k : httpPostParams.keySet()) {
            requestParams.addBodyParameter(k, httpPostParams.get(k));
        }
        
        if (isHasUserID) {
        	httpPostParams.put("userID", userIDStr);
        }
        httpPostParams.remove("sign");

        // File 字段
        if (httpPostFileParams != null && !httpPostFileParams.isEmpty()) {
            for (String k : httpPostFileParams.keySet()) {
                requestParams.addBodyParameter(k, httpPostFileParams.get(k));
            }
        }
        String url = mUrlStringBuilder.toString();
        HttpUtils http = new HttpUtils();
        http.configDefaultHttpCacheExpiry(0);
        // Unlike the GET path, timeouts are raised here and no retry count is set.
        http.configTimeout(50000);
        http.configSoTimeout(50000);
        http.send(HttpRequest.HttpMethod.POST, url, requestParams, cb);
    }

    private void syncCookie() {
        CookieUtils.syncExtraCookie(extrasCookieMap, mUrlStringBuilder.toString());
    }

    public Map<String, String> getHttpPostParams() {
        return httpPostParams;
    }
}
