/*
 * Base xUtils string callback that turns a JSON response into an entity of the given class and
 * routes it to doSuccess or doFailure. onStart shows the subclass's dialog, and onSuccess and
 * onFailure dismiss it before handling. Subclasses supply the dialog and both outcomes, and may
 * override the filter and save hooks.
 */
package com.velvovex.hirecar.network;

import android.app.Dialog;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.control.ErrorCodeControl;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

public abstract class NetworkCallBack<T extends BaseEntity> extends RequestCallBack<String> {
    public static final String UM_INTERFACE_ERROR = "id_bug_analytics";
	public static final int ERROR_TYPE_HTTP = 1;
	public static final int ERROR_TYPE_RESPONS_ERROR_CODE = 2;
	public static final int ERROR_TYPE_JSON_EXCEPTION = 3;
	private Class<?> classOfEntity;

	public NetworkCallBack(Class<?> classOfEntity) {
		super();
		this.classOfEntity = classOfEntity;
	}

	/**
	 * A null body or a failed parse yields a BaseEntity with code -1. isResultOk reports that as
	 * failure because -1 is neither -2 nor 0.
	 */
	public BaseEntity getEntity(String respondResult, Class<?> class1) {
		BaseEntity entity = null;
		if (respondResult != null) {
			entity = JsonUtils.parseMainBeanFromJson(respondResult, class1);
			if (entity == null) {
				entity = new BaseEntity(-1, "parse error");
			}
		} else {
			entity = new BaseEntity(-1, "parse error");
		}
		return entity;
	}

	@Override
	public void onStart() {
		super.onStart();
		showProgress();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Logger.gLog().e(responseInfo.result);

        // An empty body from a URL on URLConstant.HOST is reported to analytics with the URL, but
        // is still handled below as a parse error.
        if (TextUtils.isEmpty(responseInfo.result) && getRequestUrl().contains(URLConstant.HOST)) {
             HashMap<String, String> map = new HashMap<String, String>();
            map.put("error_url", getRequestUrl());
            MobclickAgent.onEvent(LeCarShareApplication.getCurrentActivity(), UM_INTERFACE_ERROR, map);
		}

		dismissProgress();
		String msg = "";
		try {
			BaseEntity b = getEntity(filterRespondResult(responseInfo.result), classOfEntity);
			if (b.isResultOk()) {
				// saveRespondResult gets the raw body, not the filtered one used for parsing.
				saveRespondResult(responseInfo.result);
				doSuccess((T) b);
				return;
			}
			
			// If ErrorCodeControl does not handle the code, the server message goes to doFailure.
			// If it does, success is re-checked, and when it is still not ok neither callback
			// runs.
			if (!ErrorCodeControl.doByErrorCode(LeCarShareApplication.getCurrentActivity(), b)) {
				msg = b.getErrorMessage();
				doFailure(ERROR_TYPE_RESPONS_ERROR_CODE, msg);
			} else {
				if (b.isResultOk()) {
					doSuccess((T) b);
				}
			}

		} catch (Exception e) {
			// Exceptions from parsing, or from doSuccess and doFailure themselves, land here.
			// I/O-type ones only show a toast; anything else reaches doFailure as a JSON-type
			// error.
			if (e instanceof InterruptedIOException || e instanceof UnknownHostException) {
				DialogToastUtils.showToast(LeCarShareApplication.getCurrentActivity(), R.string.toast_connect_time_out);
			} else if (e instanceof SocketTimeoutException) {
				DialogToastUtils.showToast(LeCarShareApplication.getCurrentActivity(), R.string.toast_timeout_exception);
			} else {
				msg = LeCarShareApplication.getCurrentActivity().getString(R.string.toast_connect_time_out);
				doFailure(ERROR_TYPE_JSON_EXCEPTION, msg);
			}
		}

	}

	@Override
	public void onFailure(HttpException error, String str) {
		Logger.gLog().e(error.getStackTrace());
		Logger.gLog().e("code:" + error.getExceptionCode() + ",str:" + str);
		dismissProgress();
		doFailure(ERROR_TYPE_HTTP, str);
	}

	/**
	 * 显示对话框
	 */
	private void showProgress() {
		// getDialog is called several times, so it should return the same instance each time; any
		// failure to show is swallowed.
		if (getDialog() != null && !getDialog().isShowing()) {
			try {
				getDialog().show();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 关闭对话框
	 */
	private void dismissProgress() {
		if (getDialog() != null && getDialog().isShowing()) {
			try {
				getDialog().dismiss();
			} catch (Exception e) {

			}
		}
	}

	public void saveRespondResult(String respondResult) {
	}

	public String filterRespondResult(String respondResult) {
		return respondResult;
	}

	public abstract Dialog getDialog();

	public boolean enableDialog() {
		return true;
	}

	public abstract void doSuccess(T entity);

	public abstract void doFailure(int type, String msg);

}
