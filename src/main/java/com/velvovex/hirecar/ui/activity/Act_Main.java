/*
 * Hosts the home screen: it adds an Fm_Main fragment, routes any pending push message or launch
 * flag to another screen, and shows promotional activities. initData first tries the stored push
 * message and otherwise passes the intent's KEY_ACTIVITY_FLAG to JumpControl. onNewIntent runs it
 * again after refreshing the fragment from the station and coordinate extras. Each onStart fetches
 * the activities list, which turns the fragment's ad button on or off and may show an AdDialog.
 * Back presses go through a confirm-to-exit dialog.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.ActivitiesEntity;
import com.velvovex.hirecar.bean.AdEntity;
import com.velvovex.hirecar.control.JumpControl;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.fragment.Fm_Main;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.view.AdDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class Act_Main extends BaseActivity implements Fm_Main.OnAdClickListner {

	private AlertDialog exitDialog;

	/**
	 * 广告栏dialog
	 */
	private AdDialog adDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		initView();

		// The fragment reference is assigned here, before any request callback or new intent
		// reaches code that uses it.
		mMainFragment = new Fm_Main();
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.content_frame, mMainFragment);
		transaction.commit();
		// Registers this activity to receive onAdClick from the fragment.
		mMainFragment.setOnAdClickListener(this);

		initData();
	}

	private void initData() {
		intent = getIntent();
		// A push message takes priority; the launch flag is acted on only when no push screen was
		// started.
		if (!jumpToPushAct()) {
			jumpActivity();
		}
	}



	private void getAdInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		HttpRequestManager.postRequest(URLConstant.LESHARE_AD, params,
				new NetworkCallBack<AdEntity>(AdEntity.class) {

					@Override
					public void doSuccess(AdEntity entity) {

					}

					@Override
					public void doFailure(int errorType, String msg) {

					}

					@Override
					public Dialog getDialog() {
						return null;
					}
				});
	}

	/**
	 * 首页碎片
	 */
	private Fm_Main mMainFragment;

	/**
	 * 跳转标记
	 */
	public static final String KEY_ACTIVITY_FLAG = "key_activity_flag";

	private void jumpActivity() {
		String flag = getIntent().getStringExtra(KEY_ACTIVITY_FLAG);
		// All extras are forwarded, so the screen chosen by the flag receives whatever data the
		// launching intent carried.
		Bundle bundle = getIntent().getExtras();
		JumpControl.jumpActivity(this, flag, bundle);
	}

	private void initView() {

		// setCancelable(false) means only the two buttons close this dialog, and the confirm
		// button also finishes the activity.
		exitDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.tips_exit_app).setCancelable(false)
				.setPositiveButton(R.string.tips_btn_confirm, onDialogConfirmBtnClick)
				.setNegativeButton(R.string.tips_btn_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitDialog.dismiss();
					}
				}).create();
		
	}
	
	public static final String KEY_PUSH_LATITUDE = "latitude";
	public static final String KEY_PUSH_LONGITUDE = "longitude";
	public static final String KEY_STATION_ID = "rentalStationID";
	private Intent intent;

	@Override
	protected void onStart() {
		super.onStart();
		getActivitiesList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent carrying FLAG_ACTIVITY_CLEAR_TOP closes this screen instead of being handled.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			finish();
		} else {
			// Storing the new intent makes getIntent() in jumpActivity read its extras rather than
			// those of the launch intent.
			setIntent(intent);
			
			/**
			 * 根据推送中的站点信息刷新首页
			 */
			try {
				String stationId=intent.getStringExtra(KEY_STATION_ID);
				String lat=intent.getStringExtra(KEY_PUSH_LATITUDE);
				String lng=intent.getStringExtra(KEY_PUSH_LONGITUDE);
				// If a coordinate extra is missing or not a number, Double.parseDouble throws. The
				// exception is caught and logged, so the fragment is not refreshed but initData
				// still runs.
				LatLng latLng=new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
				mMainFragment.refreshData(stationId, latLng);
			} catch (Exception e) {
				e.printStackTrace();
			}
			initData();
		}
	}

	private DialogInterface.OnClickListener onDialogConfirmBtnClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			exitDialog.dismiss();
			
			finish();
		}
	};


	@Override
	public void onBackPressed() {
		exitDialog.show();
	}

	/**
	 * 处理信鸽推送消息
	 */
	private boolean jumpToPushAct() {
		boolean isJump = false;
		String customContnet = AccountManager.getInstance()
				.getXGPushMessage();
		if (!TextUtils.isEmpty(customContnet)) {
			try {
				JSONObject object = new JSONObject(customContnet);
				// A message without an integer subject throws into the empty catch and is dropped.
				// Subject 4, or any other value not listed, starts nothing and leaves isJump
				// false.
				int subject = object.getInt("subject");
				switch (subject) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					this.startActivity(LeCarShareApplication
							.handlePushMessage(this, customContnet));
					isJump = true;
					break;
				}
			} catch (Exception e) {
			} finally {
				// The stored message is cleared in finally, so each push message is handled at
				// most once, whether or not it parsed.
				AccountManager.getInstance().clearXGPushMessage();
			}
		}
		return isJump;

	}

	/**
	 * 首页活动
	 */
	private ActivitiesEntity mActsEntity;

	private void getActivitiesList() {
		HttpRequestManager.postRequest(URLConstant.ACTIVITIES_LIST, null,
				new NetworkCallBack<ActivitiesEntity>(ActivitiesEntity.class) {

					@Override
					public void doSuccess(ActivitiesEntity entity) {
						mActsEntity = entity;
						// Only the first activity in the list feeds the pop-up. A dialog still
						// showing from an earlier onStart is dismissed before it is replaced.
						if (mActsEntity.getActivities().size() > 0) {
							mMainFragment.setBtnAd(true);
							if (adDialog != null && adDialog.isShowing()) {
								adDialog.dismiss();
							}
							adDialog = new AdDialog(Act_Main.this, mActsEntity
									.getActivities().get(0));
							adDialog.setOnClickListener(new AdDialog.OnClickListener() {

								@Override
								public void onClick(View v) {
									//记录弹出时间
									AccountManager.getInstance().storeShowAdTime();
								}
							});
							// The dialog is shown only when AccountManager.isShowAd() allows it;
							// the click listener above records the time through storeShowAdTime.
							if (AccountManager.getInstance().isShowAd()) {
								showAdDialog();
							}
						} else {
							mMainFragment.setBtnAd(false);
						}
					}

					@Override
					public void doFailure(int errorType, String msg) {
						// A failed request hides the fragment's ad button but keeps any
						// mActsEntity from an earlier success.
						mMainFragment.setBtnAd(false);
					}

					@Override
					public Dialog getDialog() {
						return null;
					}
				});
	}

	public void showAdDialog() {
		// Showing is skipped when the dialog is already visible or the activity is finishing.
		if (adDialog != null && !adDialog.isShowing() && !isFinishing()) {
			adDialog.show();
		}
	}

	@Override
	public void onAdClick() {
		// The whole entity is passed to Act_Activities, but only once at least one activity has
		// been loaded.
		if (mActsEntity != null && mActsEntity.getActivities().size() > 0) {
			//打开活动列表
			Intent actsIntent=new Intent(this, Act_Activities.class);
			actsIntent.putExtra("activities", mActsEntity);
			startActivity(actsIntent);
		}
	}

}
