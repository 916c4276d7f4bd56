/*
 * Builds and sends a GET through xUtils. load logs the URL and addHttpGetparams folds the
 * parameters into the query string. doRequest first pushes the extra cookies into the WebView
 * cookie store for the URL's host, then sends without caching.
 */
package com.velvovex.hirecar.network;

import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvovex.hirecar.utils.Logger;

import java.util.Map;

public class HttpGetRequest {


    private StringBuilder mUrlStringBuilder;
    private RequestCallBack<String> cb;
    private Map<String, String> extrasCookieMap;
    
    private Map<String, String> httpGetParams;

    public HttpGetRequest(String url) {
        mUrlStringBuilder = new StringBuilder(url);
    }

    public static HttpGetRequest load(String url) {
        HttpGetRequest httpRequest = new HttpGetRequest(url);
        Logger.gLog().e(url);
        return httpRequest;
    }

    /**
     * Each call appends another "?" plus the encoded map to the URL, so call it once and only on a
     * URL that has no query yet. An empty result leaves the URL unchanged.
     */
    public HttpGetRequest addHttpGetparams(Map<String, String> httpGetParams) {

        this.httpGetParams = httpGetParams;
        String paramString = UrlRequestStringUtils.paramMapToString(httpGetParams);
        if (!TextUtils.isEmpty(paramString)) {
            mUrlStringBuilder.append("?").append(paramString);
        }

        return this;
    }

    public HttpGetRequest addExtrasCookieMap(Map<String, String> extrasCookieMap) {
        this.extrasCookieMap = extrasCookieMap;
        return this;
    }

    public HttpGetRequest addCallback(RequestCallBack<String> cb) {
        this.cb = cb;
        return this;
    }

    public void doRequest() {
        syncCookie();
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 and three retries apply only to this HttpUtils instance, which is created
        // per request.
        http.configDefaultHttpCacheExpiry(0);
        RequestParams requestParams = new RequestParams("UTF-8");
        http.configRequestRetryCount(3);
        http.send(HttpRequest.HttpMethod.GET, mUrlStringBuilder.toString(), requestParams, cb);
    }

    private void syncCookie() {
        CookieUtils.syncExtraCookie(extrasCookieMap, mUrlStringBuilder.toString());
    }

    public Map<String, String> getHttpGetParams() {
        return httpGetParams;
    }
}
