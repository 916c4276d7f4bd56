/*
 * Shows a web page in a WebView, with the URL taken from the launching Intent under KEY_URL.
 * initViews wires the title bar and configures the WebView, then initData loads the page. When the
 * URL equals the app-share address, initData also reveals a share button and fetches share content
 * in the background. onClick opens the share board only after that fetch has succeeded, and back
 * presses step through the WebView history before closing the screen.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.ShareCouponEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.utils.Logger;
import com.velvovex.hirecar.utils.SharingUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

public class Act_Web extends BaseActivity implements View.OnClickListener {
	public static final String KEY_URL = "key_url";

	private WebView webView;
	private ImageView topBackView;
	private TextView shareView, topTitleView;
	private ShareCouponEntity mEntity;
	private String url;
	private SharingUtils sharingUtils;
	/**
	 * Set to true only in the share request's success callback; it guards onClick so mEntity is
	 * never read before the data has arrived.
	 */
	private boolean isGetShareInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		initViews();
		initData();

	}

	/**
	 * Must run after initViews because it uses webView and shareView. A missing or empty URL
	 * leaves the WebView blank, and the share check is then false because equals returns false for
	 * null.
	 */
	private void initData() {
		url = getIntent().getStringExtra(KEY_URL);
		Logger.gLog().e(url);
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		// The app download page offers a share button
		if (URLConstant.SHARE_APP_WEBURL.equals(url)) {

			((View) shareView.getParent()).setVisibility(View.VISIBLE);
			shareView.setOnClickListener(this);

			// The share data arrives asynchronously, so taps on the share button do nothing until
			// the request succeeds.
			getShareAPPInfo();
		}
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		topTitleView = (TextView) findViewById(R.id.top_title_title);

		topBackView = (ImageView) findViewById(R.id.top_title_back);

		topBackView.setOnClickListener(this);

		shareView = (TextView) findViewById(R.id.web_share_app);

		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();

		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
		// JavaScript is enabled so scripted pages work; text is drawn one step smaller, and pages
		// without a declared charset are read as UTF-8.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				boolean isCallPhone = false;
				// Any tel: link goes to the app's customer-service call helper rather than
				// dialling the number in the link, and returning true stops the WebView from
				// trying to load it. Other URLs get the default result, so the WebView loads them
				// itself.
				if (url.startsWith("tel:")) {
					CommonUtils.callCustomerServicePhone(Act_Web.this);
					isCallPhone = true;

				} else {
					isCallPhone = super.shouldOverrideUrlLoading(view, url);
				}
				return isCallPhone;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title bar follows the document title of each finished page, including pages
				// reached by tapping links.
				topTitleView.setText(view.getTitle());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			onBackPressed();
			break;
		case R.id.web_share_app:
			if (isGetShareInfo) {

				String title = mEntity.getTitle();
				String content = mEntity.getContent();

				// The share board is built once from the first entity's title, content and link;
				// later taps reuse it.
				if (sharingUtils == null) {
					sharingUtils = new SharingUtils(this,
							R.layout.umeng_socialize_shareboard, title,
							content, mEntity.getLink(), "");
				}
				sharingUtils.showDialog();

			}
			break;
		default:
			break;
		}
	}

	private void getShareAPPInfo() {
		HashMap<String, String> params = new HashMap<String, String>();

		// userID is sent only for a logged-in user; otherwise the request goes out with an empty
		// map.
		if (AccountManager.getInstance().isLoined()) {

			params.put("userID", AccountManager.getInstance().getUserId());

		}

		HttpRequestManager.postRequest(null, URLConstant.SHARE_APP, params, new NetworkCallBack<ShareCouponEntity>(
				ShareCouponEntity.class) {

			@Override
			public void doSuccess(ShareCouponEntity entity) {

				isGetShareInfo = true;
				mEntity = entity;
			}

			@Override
			public void doFailure(int errorType, String msg) {

				// On failure the flag stays false, so the share button stays inert for the rest of
				// this screen.
				DialogToastUtils.showToast(Act_Web.this, msg);
			}

			@Override
			public Dialog getDialog() {
				return null;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history and closes the activity only when there is
		// no earlier page.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the sharing SDK so it can complete share flows that
		// launched another activity.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

	}
}
