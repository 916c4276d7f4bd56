/*
 * Application class that sets up share platform keys, feedback push and the push SDK, and keeps a
 * static application context and current activity for use elsewhere. In the main process it
 * installs a push callback. There, each push's JSON "subject" code chooses either a dialog over an
 * active current activity or a system notification. Both routes lead to handlePushMessage, which
 * maps the code to an activity intent. That intent is wrapped in a login intent when
 * isNeedUserinfoSubjectCode requires it and the account is not logged in. getInstance returns null
 * until onCreate has run.
 */
package com.velvovex.hirecar;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.activity.Act_CouponList;
import com.velvovex.hirecar.ui.activity.Act_IdAuth;
import com.velvovex.hirecar.ui.activity.Act_Login;
import com.velvovex.hirecar.ui.activity.Act_Main;
import com.velvovex.hirecar.ui.activity.Act_MsgCenter;
import com.velvovex.hirecar.ui.activity.Act_MyTourList;
import com.velvovex.hirecar.ui.activity.Act_PaymentList;
import com.velvovex.hirecar.ui.activity.Act_PeccancyList;
import com.velvovex.hirecar.ui.activity.Act_Web;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.socialize.PlatformConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeCarShareApplication extends Application {
	/**
	 * Assigned in onCreate, so it is null for code that runs earlier.
	 */
	public static Context applicationContext;
	/**
	 * Activities set this with setCurrentActivity; the push callback reads it to show dialogs and
	 * to start the routed intent.
	 */
	private static BaseActivity mCurrentActivity;
	/**
	 * Holds the latest "car nearby" dialog, so that a new push of that kind can dismiss the one
	 * still showing.
	 */
	private AlertDialog remindDialog = null;

	public LeCarShareApplication() {
		PlatformConfig.setWeixin("0", "0");
		PlatformConfig.setSinaWeibo("0", "0");
		PlatformConfig.setQQZone("0", "0");
	}

	/**
	 * Returns 0 when the lookup fails, including before onCreate: getInstance is then null, and
	 * the resulting NullPointerException is caught here.
	 */
	public static int getVersionCode() {
		int versionCode = 0;
		try {
			// 获取软件版本号 ,对应AndroidManifest.xml下android:versionCode
			PackageManager mm = LeCarShareApplication.getInstance().getPackageManager();
			PackageInfo packageInfo = mm.getPackageInfo(LeCarShareApplication
					.getInstance().getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	public static Context getInstance() {
		return applicationContext;
	}

	public static BaseActivity getCurrentActivity() {
		return mCurrentActivity;
	}

	public static void setCurrentActivity(BaseActivity mCurrentActivity) {
		LeCarShareApplication.mCurrentActivity = mCurrentActivity;
	}

	/**
	 * Unknown codes leave the intent without a component. A JSONException, including a missing
	 * "link" or coordinate key in cases 6 and 7, is thrown before setClass, so the intent also
	 * stays empty. Callers must check getComponent before starting it.
	 */
	public static Intent handlePushMessage(Context context, String customContent) {
		Intent intent = new Intent();
		try {
			JSONObject object = new JSONObject(customContent);
			int code = object.getInt("subject");
			switch (code) {
				case 1:// 催订单
					intent.setClass(context, Act_MyTourList.class);
					break;
				case 2:// 领优惠
					intent.setClass(context, Act_CouponList.class);
					break;
				case 3:// 违章提醒
					intent.setClass(context, Act_PeccancyList.class);
					break;
				case 4:// 其他设备登录
					intent.setClass(context, Act_Main.class);
					break;
				case 5:// id认证
					intent.setClass(context, Act_IdAuth.class);
					break;
				case 6:// 跳转到浏览器
					String url = object.getString("link");
					intent.setClass(context, Act_Web.class);
					intent.putExtra("key_url", url);
					break;
				case 7:// 附近有车
					String rentalStationID = object.getString("rentalStationID");
					String latitude = object.getString("latitude");
					String longitude = object.getString("longitude");
					intent.setClass(context, Act_Main.class);
					intent.putExtra("rentalStationID", rentalStationID);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					break;
				case 8://新消息提醒
					intent.setClass(context, Act_MsgCenter.class);
					break;
				case 9://支付提醒
					intent.setClass(context, Act_PaymentList.class);
					break;
				default:
					break;
			}
			// Example: {"subject":3} while logged out returns an Act_Login intent that carries the
			// Act_PeccancyList intent in "key_next_activity". Subjects 6 and 7 are returned
			// directly.
			if (isNeedUserinfoSubjectCode(code) && !AccountManager.getInstance().isLoined()) {
				Intent loginIntent = new Intent(context, Act_Login.class);
				loginIntent.putExtra("key_next_activity", intent);
				return loginIntent;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return intent;
	}

	public static boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// No process list means the app is reported as not in the foreground.
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FeedbackPush.getInstance(this).init(false);

		// 设置开发者自己的Context
		applicationContext = this;
		// Runs in every process, before the main-process check.
		AccountManager.getInstance().storeXGToken(XGPushConfig.getToken(this));
		// The notification callback is installed only in the main process, so pushes are not
		// handled twice.
		if (isMainProcess()) {
			XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {

				@Override
				public void handleNotify(XGNotifaction xGNotifaction) {
					String msg = xGNotifaction.getContent();
					final String customContent = xGNotifaction.getCustomContent();
					// A push with empty custom content gets no dialog and no notification at all.
					if (!TextUtils.isEmpty(customContent)) {
						// Stays -1 if the JSON cannot be parsed or has no "subject". In the
						// foreground, -1 falls to the default case and nothing is shown.
						int subject = -1;
						try {
							subject = new JSONObject(customContent).getInt("subject");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// The logout dialog for subject 4 is shown on its own test, before and
						// apart from the foreground/background branch below.
						if (subject == 4 && !BaseActivity.getPressHome()) {
							try {
								AlertDialog dialog = DialogToastUtils
										.getLogoutDialog(msg);
								dialog.show();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						// With no current activity yet (the process was started for the push), it is
						// handled as behind.
						if (getCurrentActivity() != null && getCurrentActivity().isActive()) {
							switch (subject) {
								// Subject 0 is a plain message with only a confirm button and no
								// navigation.
								case 0:
									try {
										new AlertDialog.Builder(
												getCurrentActivity())
												.setMessage(msg)
												.setCancelable(false)
												.setNegativeButton(
														R.string.tips_btn_confirm, null)
												.create().show();
									} catch (Exception e) {
									}
									break;
								case 1:// 催订单
								case 2:// 领优惠
								case 3:// 违章提醒
								case 5:// id认证
								case 6:// 跳转浏览器
								case 8:// 新消息提醒
								case 9:// 支付提醒
									// Each of these codes gets one dialog: "check it" re-parses
									// the content through handlePushMessage, while "ignore" just
									// closes the dialog.
									try {
										new AlertDialog.Builder(
												getCurrentActivity())
												.setMessage(msg)
												.setCancelable(false)
												.setNegativeButton(R.string.checkit,new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														Intent intent = handlePushMessage(
																getCurrentActivity(),
																customContent);
														// Skips empty intents, which come from unknown
														// subjects or parse failures, so startActivity is
														// never called without a target.
														if (intent.getComponent() != null
																|| intent.getAction() != null) {

															mCurrentActivity.startActivity(intent);
														}
													}
												})
												.setPositiveButton(
														R.string.ignore, null)
												.create().show();
									} catch (Exception e) {
									}
									break;

								case 7:// 附近有车
									try {
										// Replaces any "car nearby" dialog still on screen, so
										// that at most one is shown.
										if (remindDialog != null&& remindDialog.isShowing()) {
											remindDialog.dismiss();
										}
										remindDialog = new AlertDialog.Builder(
														getCurrentActivity())
												.setMessage(msg)
												.setCancelable(false)
												.setNegativeButton(
														R.string.place_order,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent intent = handlePushMessage(getCurrentActivity(),customContent);
																if (intent.getComponent() != null
																		|| intent.getAction() != null) {
																	mCurrentActivity.startActivity(intent);
																}
															}
														})
												.setPositiveButton(
														R.string.ignore, null)
												.create();
										remindDialog.show();
									} catch (Exception e) {
									}
									break;
								case 4:// 其他设备登录
									// Subject 4 was already handled by the logout dialog above.
									break;
								default:
									break;
							}
						} else {
							// In the background, subject 0 after a home press, an inactive activity
							// without one, or no activity at all, uses the push SDK's own notification;
							// every other case builds a notification routed through handlePushMessage.
							if (getCurrentActivity() == null || (BaseActivity.getPressHome() && subject == 0)
									|| (!BaseActivity.getPressHome() && !getCurrentActivity().isActive())) {
								xGNotifaction.doNotify();
							} else {
								// Reached only when a current activity exists, which
								// showNotification relies on.
								showNotification(xGNotifaction, customContent);
							}
						}

					}
				}
			});
		}
	}

	/**
	 * Matches both this process's pid and the bare package name. Secondary processes, whose names
	 * differ from the package name, return false.
	 */
	public boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Codes 1, 2, 3, 4, 5, 8 and 9 require a logged-in user; 6, 7 and any unknown code do not.
	 */
	public static boolean isNeedUserinfoSubjectCode(int subjectCode) {
		switch (subjectCode) {
			case 1:// 催订单
			case 2:// 领优惠
			case 3:// 违章提醒
			case 4:// 其他设备登录
			case 5:// id认证
			case 8://新消息提醒
			case 9://支付提醒
				return true;
			case 7:// 附近有车
			case 6:// 跳转到浏览器
			default:
				break;
		}
		return false;
	}

	private void showNotification(XGNotifaction xGNotifaction, String customContent) {

		// Uses a fixed request code with FLAG_UPDATE_CURRENT, so a later push updates the extras
		// of the same pending intent rather than adding a new one.
		PendingIntent operation = PendingIntent.getActivity(getCurrentActivity(), R.string.app_name,
				handlePushMessage(getCurrentActivity(), customContent),
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(applicationContext)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker(xGNotifaction.getContent())
				.setContentTitle(xGNotifaction.getTitle())
				.setContentText(xGNotifaction.getContent())
				.setContentIntent(operation)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.getNotification();

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 1 makes each new notification replace the previous one from this method.
		manager.notify(1, notification);
	}
}
