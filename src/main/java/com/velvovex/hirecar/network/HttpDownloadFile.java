/*
 * Fluent builder for a file download: load takes the URL, save the target path and addCallback the
 * listener, then download passes all three to a new xUtils HttpUtils.
 */
package com.velvovex.hirecar.network;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpDownloadFile {

	private StringBuilder mUrlStringBuilder;

	private RequestCallBack<File> cb;
	private String path;

	public HttpDownloadFile(String url) {
		mUrlStringBuilder = new StringBuilder(url);
	}

	public static HttpDownloadFile load(String url) {
		return new HttpDownloadFile(url);
	}

	public HttpDownloadFile save(String path) {
		this.path = path;
		return this;
	}

	public HttpDownloadFile addCallback(RequestCallBack<File> cb) {
		this.cb = cb;
		return this;
	}

	public void download() {
		HttpUtils http = new HttpUtils();
		// path and cb are null here if save or addCallback was not called first.
		http.download(mUrlStringBuilder.toString(), path, true, true, cb);
	}

}
