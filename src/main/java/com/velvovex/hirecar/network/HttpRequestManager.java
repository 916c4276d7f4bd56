/*
 * Static entry point for requests. get and post first check connectivity, then drop empty URLs,
 * then build an HttpGetRequest or HttpPostRequest with a fresh extra-cookie map and send it. The
 * shorter overloads pass null for the loading helper, parameters or files.
 */
package com.velvovex.hirecar.network;

import android.text.TextUtils;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestManager {
	
	public static String buildHttpUrlWithPrefix() {
		return null;
	}

	public static void getRequest(String url, RequestCallBack<String> callback) {
		getRequest(null, url, callback);
	}

	public static void getRequest(LoadingHelper loadingHelper, String url, RequestCallBack<String> callback) {
		getRequest(loadingHelper, url, null, callback);
	}

	public static void getRequest(String url, Map<String, String> paramMap, RequestCallBack<String> callback) {
		getRequest(null, url, paramMap, callback);
	}
	
	public static void getRequest(LoadingHelper loadingHelper, String url, Map<String, String> paramMap, RequestCallBack<String> callback) {
		// Offline, the user sees a toast when no LoadingHelper is given, or the helper's
		// no-network view otherwise. The callback is never called, so its progress dialog is never
		// shown.
		if (!NetworkInfoManager.isNetConnected()) {
			if (loadingHelper == null) {
				DialogToastUtils.showToast(LeCarShareApplication.applicationContext, "网络未连接");
			}else {
				loadingHelper.showNoWifi();
			}
			return;
		}

		// An empty URL returns silently, again without touching the callback.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		HttpGetRequest.load(url).addHttpGetparams(paramMap).addExtrasCookieMap(getExtraCookieMap()).addCallback(callback).doRequest();
	}

	public static void postRequest(String url, Map<String, String> paramMap, RequestCallBack<String> callback) {

		postRequest(null, url, paramMap, callback);
	}

	public static void postRequest(String url, Map<String, String> paramMap, Map<String, File> postFileParams, RequestCallBack<String> callback) {

		postRequest(null, url, paramMap, postFileParams, callback);
	}

	public static void postRequest(LoadingHelper loadingHelper, String url, Map<String, String> paramMap, RequestCallBack<String> callback) {

		postRequest(loadingHelper, url, paramMap, null, callback);
	}

	public static void postRequest(LoadingHelper loadingHelper, String url, Map<String, String> paramMap, Map<String, File> postFileParams, RequestCallBack<String> callback) {
		if (!NetworkInfoManager.isNetConnected()) {
			if (loadingHelper == null) {
				DialogToastUtils.showToast(LeCarShareApplication.applicationContext, R.string.toast_net_not_link);
			}else {
				loadingHelper.showNoWifi();
			}
			return;
		}

		if (TextUtils.isEmpty(url)) {
			return;
		}

		// paramMap is passed on as is and is modified in place while the POST is built.
		HttpPostRequest.load(url).addHttpPostParams(paramMap).addHttpFileParams(postFileParams).addExtrasCookieMap(getExtraCookieMap()).addCallback(callback).doRequest();
	}

	/**
	 * Unlike get and post, no connectivity or empty-URL check is made before downloading.
	 */
	public static void download(String url, String path, RequestCallBack<File> callback) {
		HttpDownloadFile.load(url).save(path).addCallback(callback).download();
	}

	/**
	 * Returns a new empty map per call, so each request's cookie sync has nothing to write.
	 */
	public static Map<String, String> getExtraCookieMap() {
		return new HashMap<String, String>();
	}

}
