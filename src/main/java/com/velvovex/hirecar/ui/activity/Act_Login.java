/*
 * Signs a user in with a mobile number and an SMS verification code. Two text watchers keep flags
 * in bitTag: value 1 for a valid phone number and value 2 for a code of at least four characters.
 * The login button is enabled only when both are set. Requesting a code starts a 60-second
 * TimeCount that disables the send button and counts down on it. A successful login stores the
 * user, sends a new user to identity verification or otherwise starts any intent passed under
 * KEY_NEXT_ACTIVITY, then clears search history, broadcasts BROADCAST_LOGIN locally and closes.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.UserInfoEntity;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.util.HashMap;

/**
 * 登陆界面
 * 
 */
public class Act_Login extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key under which a caller may pass an Intent to be started after an existing user logs
	 * in successfully.
	 */
	public static final String KEY_NEXT_ACTIVITY = "key_next_activity";
	/**
	 * 顶部标题
	 */
	private TextView topTitleView;
	/**
	 * 手机号码名称 验证码栏
	 */
	private View layout_phone, layout_verifycode;
	/**
	 * 手机号码 验证码
	 */
	private EditText edt_phone, edt_verificationcode;
	/**
	 * 获取验证码 用户协议
	 */
	private TextView btn_getVerificationcode, tv_protcal;
	/**
	 * 登陆按钮
	 */
	private View btn_login;

	/**
	 * 计时器
	 */
	private TimeCount timer;
	/**
	 * 进度加载框
	 */
	private LoadingDialog loadingView;
	/**
	 * 输入校验标记位 控制登陆按钮是否可点
	 */
	private int bitTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initView();
		switchGotoLogin();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Clearing both fields also fires their text watchers, which clear the matching bits and
		// disable the login button, so bitTag ends at 0 either way.
		bitTag = 0;
		edt_phone.setText("");
		edt_verificationcode.setText("");
	}

	/**
	 * 跳转登陆方式
	 */
	private void switchGotoLogin() {
		initData();
		layout_phone.setVisibility(View.VISIBLE);
		layout_verifycode.setVisibility(View.VISIBLE);
		topTitleView.setText(R.string.title_goto_login);
		tv_protcal.setVisibility(View.VISIBLE);
		btn_login.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// Runs for one minute in total with a tick every second, so the send button counts down in
		// whole seconds.
		timer = new TimeCount(60000, 1000);
		loadingView = new LoadingDialog(this,
				getString(R.string.dialog_loading_login));

		findViewById(R.id.top_title_back).setOnClickListener(this);
		topTitleView = (TextView) findViewById(R.id.top_title_title);

		layout_phone = findViewById(R.id.layout_phone);
		layout_verifycode = findViewById(R.id.layout_verifycode);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_verificationcode = (EditText) findViewById(R.id.edt_verificationcode);
		btn_getVerificationcode = (TextView) findViewById(R.id.btn_get_verificationcode);
		btn_login = findViewById(R.id.btn_login);
		tv_protcal = (TextView) findViewById(R.id.tv_protcal);
		
		SpannableStringBuilder ssb=new SpannableStringBuilder(getString(R.string.rigister_protcal));
		// Only the characters from offset 8 to the end of the agreement text take the main blue
		// colour; the text must be at least 8 characters long or setSpan throws.
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_main)), 8, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_protcal.setText(ssb);
		btn_getVerificationcode.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_protcal.setOnClickListener(this);

		edt_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())
						&& CommonUtils.isMobileNO(s.toString())) {
					// OR with 1 sets the phone bit and keeps the code bit; for example bitTag 2
					// becomes 3, which enables login.
					bitTag = (bitTag | 1);
				} else {
					// AND with 6 (binary 110) clears only the phone bit, so 3 becomes 2 and the
					// login button is disabled again.
					bitTag = (bitTag & 6);
				}
				btn_login.setEnabled(checkInputCorrect());
			}
		});

		edt_verificationcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())
						&& s.toString().length() >= 4) {
					// OR with 2 sets the code bit and keeps the phone bit; for example 1 becomes
					// 3.
					bitTag = (bitTag | 2);
				} else {
					// AND with 5 (binary 101) clears only the code bit, so 3 becomes 1.
					bitTag = (bitTag & 5);
				}
				btn_login.setEnabled(checkInputCorrect());
			}
		});
	}

	// 控制登陆按钮是否可点
	private final int TAG_SUCESSE_PHONE_VERIFYCODE = 1 | 2;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_protcal:
			hideSystemKeyBoard(view);
			Intent protcalIntent = new Intent(this, Act_Web.class);
			// The user agreement page is opened in Act_Web, with its address passed under key_url.
			protcalIntent.putExtra("key_url", URLConstant.SERVER_USER_PROTOCOL);
			startActivity(protcalIntent);
			break;
		case R.id.btn_get_verificationcode:
			hideSystemKeyBoard(view);
			getAccessCode();
			break;
		case R.id.top_title_back:
			hideSystemKeyBoard(view);
			finish();
			break;
		case R.id.btn_login:
			hideSystemKeyBoard(view);
			login();
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		// Both values are trimmed before they are sent to the server.
		final String phone = edt_phone.getText().toString().trim();
		String code = edt_verificationcode.getText().toString().trim();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("code", code);
		params.put("deviceToken", AccountManager.getInstance().getXgtoken());
		params.put("platform", "2"); // 2为Android
		HttpRequestManager.postRequest(URLConstant.ACCOUNT_VERIFY_LOGIN, params,
				new NetworkCallBack<UserInfoEntity>(UserInfoEntity.class) {

					@Override
					public void doSuccess(UserInfoEntity entity) {
						// 存储字段
						AccountManager.getInstance().storeUserInfo(entity);
						// New users are sent to Act_IdAuth with key_new_user set, and any
						// KEY_NEXT_ACTIVITY target is not started for them.
						if (entity.isNewUser()) {
							Intent intent = new Intent(Act_Login.this,
									Act_IdAuth.class);
							intent.putExtra("key_new_user", true);
							startActivity(intent);
						} else {
							// The extra is checked with instanceof, so a missing extra, or a
							// Parcelable of another type, is skipped.
							if (getIntent().getParcelableExtra(
									KEY_NEXT_ACTIVITY) instanceof Intent) {
								Intent intent = getIntent().getParcelableExtra(
										KEY_NEXT_ACTIVITY);
								ComponentName component = intent
										.resolveActivity(getPackageManager());
								// The target is started only when it resolves to an activity
								// inside this app's own package; otherwise nothing extra is
								// started, but the login still completes.
								if (component != null
										&& getPackageName().equals(
												component.getPackageName())) {
									// Read and write URI grant flags are masked off the caller's
									// intent, and the resolved component is set explicitly, before
									// the intent is started.
									intent.setFlags(intent.getFlags()
											& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
											| Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
									intent.setComponent(component);
									startActivity(intent);
								}
							}

						}
						// 清除搜索历史
						AccountManager.getInstance().clearSearchHistory();
						// 发送登录广播
						Intent intent = new Intent(BROADCAST_LOGIN);
						// Every successful login, new user or not, ends here: receivers registered
						// with LocalBroadcastManager for BROADCAST_LOGIN are notified, and this
						// screen finishes.
						LocalBroadcastManager.getInstance(Act_Login.this).sendBroadcast(intent);
						finish();
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(Act_Login.this, msg);
					}

					@Override
					public Dialog getDialog() {
						loadingView
								.setMsgText(getString(R.string.dialog_loading_login));
						return loadingView;
					}
				});
	}
	public static final String BROADCAST_LOGIN = "com.intent.login";
	/**
	 * 获取验证码，普通登录
	 */
	private void getAccessCode() {
		String mobile = edt_phone.getText().toString();
		// The number is checked locally first, so an invalid number sends no request and starts no
		// countdown; unlike login, it is not trimmed here.
		if (!CommonUtils.isMobileNO(mobile)) {
			DialogToastUtils.showToast(this, R.string.toast_phone_error);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		HttpRequestManager.postRequest(URLConstant.ACCOUNT_GET_CODE, params,
				new NetworkCallBack<BaseEntity>(BaseEntity.class) {

					@Override
					public void doSuccess(BaseEntity entity) {
						// The countdown starts only after the server accepts the request. The
						// button stays disabled until the countdown finishes or onTick cuts it
						// short.
						timer.start();
						btn_getVerificationcode.setEnabled(false);
						DialogToastUtils.showToast(Act_Login.this,
								R.string.toast_get_validate_code);
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(Act_Login.this, msg);
					}

					@Override
					public Dialog getDialog() {
						loadingView
								.setMsgText(getString(R.string.dialog_loading_send));
						return loadingView;
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any pending ticks, so the timer no longer updates this activity's views
		// after it is destroyed.
		timer.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			btn_getVerificationcode.setText(R.string.send_validate_code);
			btn_getVerificationcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The time left is shown in whole seconds; for example, 42,300 ms left shows as 42.
			btn_getVerificationcode.setText(getString(R.string.resend_countdown,
					(millisUntilFinished / 1000)));
			// An even bitTag means the phone bit is clear, because the number was edited into an
			// invalid one. The countdown is then dropped and the send button is reset and enabled
			// at once.
			if ((bitTag % 2) == 0) {
				btn_getVerificationcode.setText(R.string.send_validate_code);
				btn_getVerificationcode.setEnabled(true);

				cancel();
			}
		}
	}

	/**
	 * 检测表单输入项是否正确
	 * 
	 * @return
	 */
	private boolean checkInputCorrect() {
		// Compares with 3 exactly; since only values 1 and 2 are ever set, this is true only when
		// both the phone and code checks pass.
		return bitTag == this.TAG_SUCESSE_PHONE_VERIFYCODE;
	}

}
