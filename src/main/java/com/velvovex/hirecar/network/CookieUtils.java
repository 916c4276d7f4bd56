/*
 * Copies cookies into the Android WebView CookieManager and reads them back by host. Each cookie
 * is keyed by a domain taken from its own domain attribute, or else from the request URL's host.
 * handleCookie and syncExtraCookie write, getCookieOfWebView reads, and the getDomainOf helpers
 * all end in getHostOfUrl.
 */
package com.velvovex.hirecar.network;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.net.URL;
import java.util.Map;

import org.apache.http.Header;

public class CookieUtils {

	/**
	 * Each header's value is stored as one cookie; headers whose derived domain or value is empty
	 * are skipped.
	 */
	public static void handleCookie(Header[] headers, String url) {
		if (headers != null && headers.length > 0 && !TextUtils.isEmpty(url)) {
			String strCookie = null;
			String domain = null;
			CookieManager cookieManager = CookieManager.getInstance();
			for (int i = 0; i < headers.length; i++) {
				strCookie = headers[i].getValue();
				domain = getDomainOfCookie(url, strCookie);
				if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(strCookie)) {
					cookieManager.setCookie(domain, strCookie);
				}
			}
		}
	}

	public static String getDomainOfUrl(String url) {
		return getDomainOfUrl(url, "");
	}

	public static String getDomainOfUrl(String url, String defaultDomain) {
		return getHostOfUrl(url, defaultDomain);
	}

	public static String getDomainOfCookie(String url, String strCookie) {
		return getDomainOfCookie(url, strCookie, "");
	}

	/**
	 * Finds the first ';' segment that holds both '=' and the text "domain" and takes what follows
	 * its first '='; for "a=1; domain=D; path=/" that is "D". With no such segment, or an empty
	 * cookie, the URL host is used.
	 */
	public static String getDomainOfCookie(String url, String strCookie, String defaultDomain) {
		String domain = "";
		if (TextUtils.isEmpty(strCookie)) {
		    domain = getDomainOfUrl(url, defaultDomain);
		} else {

		    boolean isFind = false;

		    String[] str1 = strCookie.split(";");
		    if (str1 != null) {
		        for (String s : str1) {
                    if (!TextUtils.isEmpty(s) && s.contains("=") && s.contains("domain")) {
                        try {
                            String[] kv = s.split("=");
                            if (kv != null && kv.length >= 2) {
                                domain = kv[1];
                                isFind = true;
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!isFind) {
		        domain = getDomainOfUrl(url, defaultDomain);
            }
		}
		return domain;
	}

	/**
	 * An empty URL gives "" and an unparsable one gives null. When the host contains a non-empty
	 * defaultDomain, that defaultDomain is returned instead, so host "api.d" with default "d"
	 * yields "d".
	 */
	public static String getHostOfUrl(String url, String defaultDomain) {
		String host = null;
		if (TextUtils.isEmpty(url)) {
			host = "";
		} else {
			try {
				URL uri = new URL(url);
				host = uri.getHost();

				if (!TextUtils.isEmpty(defaultDomain) && !TextUtils.isEmpty(host) && host.contains(defaultDomain)) {
					host = defaultDomain;
				}
			} catch (Exception e) {
			}
		}
		return host;
	}

	public static String getCookieOfWebView(String url) {
		String domain = getDomainOfUrl(url);
		String cookie = null;
		// Returns null when no host can be derived from the URL.
		if (!TextUtils.isEmpty(domain)) {
			cookie = CookieManager.getInstance().getCookie(domain);
		}
		return cookie;
	}
	
	public static void syncExtraCookie(Map<String, String> extrasCookieMap, String url){
        String domain = null;
        if (!TextUtils.isEmpty(url)){
            domain = getDomainOfUrl(url);
            if (!TextUtils.isEmpty(domain)){
            	CookieManager cookieManager = CookieManager.getInstance();
                if (extrasCookieMap != null && !extrasCookieMap.isEmpty()) {
                    StringBuilder strCookie = new StringBuilder();
                    // Each entry goes in as its own "key=value" cookie, and the builder is cleared
                    // after each one so values do not run together.
                    for (String k : extrasCookieMap.keySet()){
                        strCookie.append(k).append("=").append(extrasCookieMap.get(k));
                        cookieManager.setCookie(domain, strCookie.toString());
                        strCookie.setLength(0);
                    }
                }
            }
        }
    }
}
