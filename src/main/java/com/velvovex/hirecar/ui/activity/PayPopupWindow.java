/*
 * Shows a bottom payment sheet with Alipay, WeChat Pay and cancel buttons, then runs the chosen
 * payment. A payment tap posts params to the Alipay or WeChat order URL. The returned PayEntity
 * goes either to the Alipay SDK on a worker thread or to WeChat as a PayReq. An Alipay status of
 * 9000 triggers a server check through recheckPayStatus, whose outcome is passed to the
 * OnPayFinishListener. The check URL, params, listener, context and messages are also kept in
 * static fields, so recheckLastPayStatus can repeat the latest check without this instance.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.PayEntity;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.utils.Logger;
import com.velvovex.hirecar.utils.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class PayPopupWindow implements View.OnClickListener {

	private Activity mActivity;
	private PopupWindow mPayPopupWindow;
	private LoadingDialog mLoadingDialog;

	private String aliPayUrl, wechatPayUrl, checkPaySuccessUrl;
	private HashMap<String, String> params;
	private HashMap<String, String> payCheckparams;

	/**
	 * These are static, so recheckLastPayStatus uses the values most recently set by any instance.
	 */
	private static String mPaySuccessStr, mPayFailStr; // 支付成功和失败的提示语

	private OnPayFinishListener listener;

	/**
	 * Copies of the latest check URL, params, listener and context, written by the setters and the
	 * constructor. They reflect whichever instance set them last.
	 */
	private static HashMap<String, String> lastParams;
	private static Context lastContext;
	private static String lastUrl;
	private static OnPayFinishListener lastPayFinishListener;

	public void setRequestParams(HashMap<String, String> params) {
		this.params = params;
	}

	public void setPayCheckRequestParams(HashMap<String, String> payCheckParams) {
		this.payCheckparams = payCheckParams;
		lastParams = payCheckParams;
	}

	// 带有返回值的接口，主要是用来对接口结果的处理
	public interface OnPayFinishListener<T> {

		/**
		 * Gives the class the check response is parsed into. isPaySuccess then decides from that
		 * entity whether the payment went through, and onPaySuccess runs only when it returns
		 * true.
		 */
		public Class getEntityClass();

		public boolean isPaySuccess(T entity);

		public void onPaySuccess();
	}

	public void setPaySuccessStr(String mPaySuccessStr) {
		PayPopupWindow.mPaySuccessStr = mPaySuccessStr;
	}

	public void setPayFailStr(String mPayFailStr) {
		PayPopupWindow.mPayFailStr = mPayFailStr;
	}

	public void setWechatPayUrl(String wechatPayUrl) {
		this.wechatPayUrl = wechatPayUrl;
	}

	public void setCheckPaySuccessUrl(String checkPaySuccessUrl) {
		this.checkPaySuccessUrl = checkPaySuccessUrl;
		lastUrl = checkPaySuccessUrl;
	}

	public void setAliPayURL(String alipay) {
		this.aliPayUrl = alipay;
	}

	public void setListener(OnPayFinishListener listener) {
		this.listener = listener;
		lastPayFinishListener = listener;
	}

	/**
	 * The setters for URLs, params, listener and messages must run before a payment button is
	 * tapped; the constructor sets none of them.
	 */
	public PayPopupWindow(Activity activity) {
		this.mActivity = activity;
		lastContext = activity;

		View contentView = mActivity.getLayoutInflater().inflate(R.layout.popup_pay, null);
		contentView.findViewById(R.id.btn_popup_alipay).setOnClickListener(this);
		contentView.findViewById(R.id.btn_popup_wechat).setOnClickListener(this);
		contentView.findViewById(R.id.btn_popup_cancel).setOnClickListener(this);

		mPayPopupWindow = new PopupWindow(contentView);
		mPayPopupWindow.setWidth(LayoutParams.MATCH_PARENT);// 设置窗口宽度
		mPayPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		mPayPopupWindow.setBackgroundDrawable(new ColorDrawable(0x0b000000));// 界面的背景颜色
		mPayPopupWindow.setFocusable(true);

		// Undoes the dimming applied in showPayDialog however the sheet is closed.
		mPayPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				mActivity.getWindow().setAttributes(lp);
			}
		});

		mLoadingDialog = new LoadingDialog(mActivity, mActivity.getString(R.string.dialog_loading_pay));

	}

	public void showPayDialog() {
		if (!mPayPopupWindow.isShowing()) {
			mPayPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
			// Dims the activity window to 80% opacity behind the sheet.
			lp.alpha = 0.8f;
			mActivity.getWindow().setAttributes(lp);
		}
	}

	public void dismissPayDialog() {
		if (mPayPopupWindow.isShowing())
			mPayPopupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The sheet closes on every tap, including the payment buttons, before any request starts.
		dismissPayDialog();
		boolean isCancel = R.id.btn_popup_cancel == v.getId();
		// 判断点击的是需要支付还是只需要关闭对话框
		if (!isCancel) {
			getPayInfo(v.getId());
		}
	}

	private void getPayInfo(final int viewId) {

		// Any id other than Alipay uses the WeChat URL; only the two payment buttons reach this
		// point.
		HttpRequestManager.postRequest(viewId == R.id.btn_popup_alipay ? aliPayUrl : wechatPayUrl, params, new NetworkCallBack<PayEntity>(PayEntity.class) {

			@Override
			public void doSuccess(PayEntity entity) {
				switch (viewId) {
				case R.id.btn_popup_wechat:
					pay_Wechat(entity.getWXPayData());

					break;
				case R.id.btn_popup_alipay:
					pay_Alipay(entity.getAliPayData());
					break;
				default:
					break;
				}
			}

			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(mActivity, msg);
			}

			@Override
			public Dialog getDialog() {
				return mLoadingDialog;
			}
		});
	}

	private void pay_Alipay(final PayEntity.AliPayData data) {

		// For example, an alipayString of a=1 and a sign of xyz give
		// a=1&sign="xyz"&sign_type="RSA".
		final String payInfo = data.alipayString + "&sign=\"" + data.sign + "\"&" + "sign_type=\"RSA\"";
		Logger.gLog().e(payInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {

				PayTask alipay = new PayTask(mActivity);
				// payV2 blocks until the Alipay flow ends, and its result map is handed back
				// through mHandler with what set to 1.
				Map<String, String> result = alipay.payV2(payInfo, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The no-argument Handler binds to the thread that constructs this object, so handleMessage
	 * runs there. The Alipay worker thread reaches the UI only through this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功

				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					recheckPayStatus(checkPaySuccessUrl, mActivity, payCheckparams, listener, mPaySuccessStr, mPayFailStr);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						DialogToastUtils.showToast(mActivity, R.string.toast_getting_pay_result);
					} else {
						// 其他值就是支付失败了
						DialogToastUtils.showToast(mActivity, mPayFailStr);
					}
				}

				break;
			}
			case 2:
				DialogToastUtils.showToast(mActivity, mActivity.getString(R.string.toast_check_pay_result) + msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void pay_Wechat(final PayEntity.WXPayData data) {
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, null);

		// A false return from openWXApp is treated as WeChat being missing, and the payment ends
		// with a toast.
		if (!api.openWXApp()) {
			DialogToastUtils.showToast(mActivity, R.string.wx_not_install_tips);
			return;
		}

		PayReq request = new PayReq();
		// The app id from the order response is registered before sending, and each PayReq field
		// is copied from the server's WXPayData.
		api.registerApp(data.appid);

		request.appId = data.appid;
		request.partnerId = data.partnerid;
		request.prepayId = data.prepayid;
		request.packageValue = data.packages;

		request.nonceStr = data.noncestr;
		request.timeStamp = data.timestamp;
		request.sign = data.paySign;

		api.sendReq(request);
	}

	public static void recheckPayStatus(String checkPaySuccessUrl, final Context context, HashMap<String, String> params, final OnPayFinishListener listener,
			final String mPaySuccessStr, final String mPayFailStr) {
		// The response is parsed into the listener's entity class, or into BaseEntity when there
		// is no listener.
		HttpRequestManager.postRequest(checkPaySuccessUrl, params, new NetworkCallBack<BaseEntity>(listener == null ? BaseEntity.class : listener.getEntityClass()) {

			@Override
			public void doSuccess(final BaseEntity entity) {
				// Success requires a listener that accepts the entity. In every other case,
				// including a null listener, the fail message is shown through doFailure with type
				// 2.
				if (listener != null && listener.isPaySuccess(entity)) {
					listener.onPaySuccess();
					DialogToastUtils.showToast(context, mPaySuccessStr);
				} else
					doFailure(2, mPayFailStr);
			}

			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(context, msg);
			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		});
	}

	public static void recheckLastPayStatus() {
		// Uses the static copies, so it can run after this instance is gone, but it acts on
		// whichever values were set last.
		recheckPayStatus(lastUrl, lastContext, lastParams, lastPayFinishListener, mPaySuccessStr, mPayFailStr);
	}
}
