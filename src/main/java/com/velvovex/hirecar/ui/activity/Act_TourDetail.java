/*
 * Shows one active rental order and lets the user act on the car. While the screen is visible, a
 * self-reposting runnable fetches the order right away and then every minute. Orders with status
 * 101 or 102 are bound to the views. Status 103 hands off to the payment screen, and any other
 * status hands off to the order-detail screen; both hand-offs finish this activity. Taps are
 * ignored until a fetch succeeds, because isShowLoadingDialog gates onClick. Door, cancel and lock
 * actions call the server and then reload the order, so the views and the static in-use flag
 * follow the server's state.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.ConfigurationOptionEntity;
import com.velvovex.hirecar.bean.OrderEntity;
import com.velvovex.hirecar.bean.OrderItemEntity;
import com.velvovex.hirecar.control.JumpControl;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestController;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.ui.dialog.PriceDetailDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.AccountManager.ActionAfterUpdateUserInfo;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.view.CancelOrderDialog;
import com.velvovex.hirecar.view.LockPwdDialog;
import com.velvovex.hirecar.view.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Handles every click registered in initView and in the open-door dialog, plus the toolbar menu
 * for key location, service call and car license.
 */
public class Act_TourDetail extends BaseActivity implements OnClickListener {

	/**
	 * The two values bindData writes into the shared status. An empty use time gives NOT_USE, and
	 * a set use time gives USING.
	 */
	public static final int ORDER_STATUS_NOT_USE = 1;
	public static final int ORDER_STATUS_USING = 2;

	// 订单当前状态，全局静态变量
	private static int mOrderStatus;

	/**
	 * Static, so other screens can read the last bound status through isUsingCar without holding
	 * this activity.
	 */
	public static void updateOrderStatus(int orderStatus) {
		mOrderStatus = orderStatus;
	}

	public static boolean isUsingCar() {
		return mOrderStatus == ORDER_STATUS_USING;
	}

	/**
	 * Taken from the "order_id" extra. When it is null, the polling runnable skips the fetch but
	 * keeps rescheduling itself.
	 */
	private String orderId;
	private Toolbar toolbar;
	private Menu mMenu;
	private TextView tv_title;
	private View layout_firstTips;

	/**
	 * Null until the first successful getOrder; after that it is replaced on every fetch. Handlers
	 * that need it either check it or fetch first.
	 */
	private OrderEntity mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JumpControl.clearLastFlag();
		setContentView(R.layout.act_tourdetail);
		orderId = getIntent().getStringExtra("order_id");
		// The order status is static and shared by every instance. -1 matches neither
		// ORDER_STATUS_NOT_USE nor ORDER_STATUS_USING, so isUsingCar() is false until
		// bindData sets it from the order's use time.
		mOrderStatus = -1;
		AccountManager.getInstance().updateUserInfo(this, null);
		initView();
		// Built once and kept in a field so cancelOrder can pass this same runnable to getOrder
		// and run again once the order has loaded.
		cancelOrderRunnable = new Runnable() {

			@Override
			public void run() {
				cancelOrder();
			}
		};
	}

	private Runnable cancelOrderRunnable;
	private Runnable runnable;
	/**
	 * Created with the activity on the main thread, so the polling, the cancel retry and
	 * getOrder's follow-up runnables all run there.
	 */
	private Handler handler = new Handler();
	private LoadingDialog mLoadingDialog;

	@Override
	public void onStop() {
		super.onStop();
		// Stops the minute poll while the screen is hidden. onStart builds and posts a fresh
		// runnable, so polling resumes on return. A cancel retry already queued is not removed
		// here.
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_retalcar, menu);
		mMenu = menu;
		MenuItem menuItem = menu.findItem(R.id.menu_servicecall);
		// The leading asterisk is a placeholder that the ImageSpan over characters 0..1 replaces
		// with the icon. The three spaces separate the icon from the title appended after it.
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder("*   ");
		ssbuilder.setSpan(new ImageSpan(this, R.drawable.menu_icon_servicecall), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssbuilder.append(menuItem.getTitle());
		menuItem.setTitle(ssbuilder);
		menuItem = menu.findItem(R.id.menu_car_license);
		ssbuilder = new SpannableStringBuilder("*   ");
		ssbuilder.setSpan(new ImageSpan(this, R.drawable.menu_icon_car_license), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssbuilder.append(menuItem.getTitle());
		menuItem.setTitle(ssbuilder);
		menuItem = menu.findItem(R.id.menu_keysite);
		ssbuilder = new SpannableStringBuilder("*   ");
		ssbuilder.setSpan(new ImageSpan(this, R.drawable.menu_icon_keysite), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssbuilder.append(menuItem.getTitle());
		menuItem.setTitle(ssbuilder);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Reads mMenu, which is saved in onCreateOptionsMenu. The license entry is shown only
		// after an order has loaded with a non-empty use time, that is, while the car is in use.
		MenuItem menuItem = mMenu.findItem(R.id.menu_car_license);
		if (mOrder != null && !TextUtils.isEmpty(mOrder.getUseTime())) {
			menuItem.setVisible(true);
		} else {
			menuItem.setVisible(false);
		}
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_keysite:
			// backKeyDialog is built in initView, so it exists before any menu click.
			if (!backKeyDialog.isShowing()) {
				backKeyDialog.show();
			}
			break;
		case R.id.menu_servicecall:
			CommonUtils.callCustomerServicePhone(this);
			break;
		case R.id.menu_car_license:
			// Nothing happens without a license image URL. The dialog is built on first use with
			// the URL current at that moment and is then reused as is.
			if (mOrder != null && !TextUtils.isEmpty(mOrder.getCarLicenseImage())) {
				if (mCarLicenseDialog == null) {
					createCarLicenseDialog();
				}
				if (!mCarLicenseDialog.isShowing()) {
					mCarLicenseDialog.show();
				}
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private AlertDialog backKeyDialog;
	private ImageView img_keyLocation;

	/**
	 * The dialog is not cancelable, so only btn_close dismisses it. Its image view stays empty
	 * until bindData loads the key-location picture into it.
	 */
	private void setKeyLocationDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_keylocation, null);
		view.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (backKeyDialog != null && backKeyDialog.isShowing()) {
					backKeyDialog.dismiss();
				}
			}
		});
		img_keyLocation = (ImageView) view.findViewById(R.id.img_key_location);
		backKeyDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
	}

	/**
	 * Runs once from onCreate. It builds the key-location and open-door dialogs so bindData finds
	 * their image views, and it routes most clicks to onClick.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.top_title_title);
		findViewById(R.id.top_title_back).setOnClickListener(this);
		tv_title.setText(R.string.title_rental_detail);
		toolbar = (Toolbar) findViewById(R.id.top_title_toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		mLoadingDialog = new LoadingDialog(this);
		setKeyLocationDialog();
		setOpenDoorDialog();
		img_car = (ImageView) findViewById(R.id.img_car);
		tv_carNo = (TextView) findViewById(R.id.tv_carno);
		tv_carType = (TextView) findViewById(R.id.tv_cartype);
		tv_cruisingDistance = (TextView) findViewById(R.id.tv_cruising_distance);
		tv_flagCoupon = (TextView) findViewById(R.id.tv_flag_coupon);
		tv_takecarName = (TextView) findViewById(R.id.tv_takecar_name);
		tv_takecarLocation = (TextView) findViewById(R.id.tv_takecar_location);
		tv_takecarLocation.setOnClickListener(this);
		tv_returncarName = (TextView) findViewById(R.id.tv_returncar_name);
		tv_returnCarLocation = (TextView) findViewById(R.id.tv_returncar_location);
		tv_returnCarLocation.setOnClickListener(this);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_useTime = (TextView) findViewById(R.id.tv_usertime);
		tv_createTime = (TextView) findViewById(R.id.tv_createtime);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_dayPriceDescription = (TextView) findViewById(R.id.tv_day_pricedescription);
		tv_nightPriceDescription = (TextView) findViewById(R.id.tv_night_pricedescription);
		line_address = findViewById(R.id.line_address);
		tv_lockPwd = (TextView) findViewById(R.id.tv_lock_pwd);
		layout_lockPwd = findViewById(R.id.layout_lock_pwd);
		layout_lockPwd.setOnClickListener(this);
		findViewById(R.id.btn_findcar).setOnClickListener(this);
		findViewById(R.id.btn_opendoor).setOnClickListener(this);
		findViewById(R.id.btn_parking).setOnClickListener(this);
		findViewById(R.id.btn_closedoor).setOnClickListener(this);
		findViewById(R.id.btn_car_introduct).setOnClickListener(this);
		btn_cancelOrder = findViewById(R.id.btn_cancelorder);
		btn_cancelOrder.setOnClickListener(this);
		btn_returnCar = findViewById(R.id.btn_returncar);
		btn_returnCar.setOnClickListener(this);
		findViewById(R.id.iv_pricedetail).setOnClickListener(this);
		layout_firstTips = findViewById(R.id.layout_first_tips);
		layout_firstTips.setOnClickListener(this);
		mLockPwdDialog = new LockPwdDialog.Builder(this).create();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reopening the screen shows the loading dialog again and blocks taps until this fetch
		// succeeds.
		isShowLoadingDialog = true;
		// The runnable reposts itself every 60 000 ms. Posting it right away makes the first fetch
		// immediate rather than a minute later.
		runnable = new Runnable() {

			@Override
			public void run() {
				if (orderId != null) {
					getOrder(null);
				}
				handler.postDelayed(this, 1000 * 60);
			}
		};
		handler.post(runnable);
	}

	private ImageView img_car;
	private TextView tv_carNo, tv_carType, tv_cruisingDistance, tv_flagCoupon, tv_takecarName, tv_takecarLocation,
			tv_returncarName;
	private TextView tv_returnCarLocation, tv_status, tv_useTime, tv_createTime, tv_dayPriceDescription,
			tv_nightPriceDescription;
	private TextView tv_cost;
	private TextView tv_lockPwd;
	private View layout_lockPwd;
	private View btn_cancelOrder, btn_returnCar;
	private View line_address;

	/**
	 * Called only from getOrder for status 101 or 102, so it runs on every successful poll and
	 * must tolerate being applied repeatedly.
	 */
	private void bindData(OrderEntity data) {
		Glide.with(this).load(data.getCarImage()).into(img_car);
		// Rebuilds a dialog if its image view is missing, so the Glide calls below always have a
		// target.
		if (img_keyLocation == null) {
			setKeyLocationDialog();
		}
		if (img_openDoorkeyLocation == null) {
			setOpenDoorDialog();
		}
		// The key-location image is loaded only while the view is empty, so the minute polls do
		// not reload it every time.
		if (img_keyLocation.getDrawable() == null) {
			Glide.with(this).load(data.getCarKeyLocationImgUrl()).into(img_keyLocation);
		}
		if (img_openDoorkeyLocation.getDrawable() == null) {
			Glide.with(this).load(data.getCarKeyLocationImgUrl()).into(img_openDoorkeyLocation);
		}
		tv_carNo.setText(data.getCarLicense());
		tv_carType.setText(data.getCarName());
		tv_cruisingDistance.setText(data.getCarMileageString(this));
		tv_flagCoupon.setVisibility(data.isNotCouponPrice() ? View.GONE : View.VISIBLE);
		// An origin-place order is picked up and returned at the same station. Its label uses the
		// combined wording, and the separate return rows are hidden.
		tv_takecarName.setText(getString(data.isOriginPlace() ? R.string.take_and_return_car_station
				: R.string.take_car_station).concat(data.getPickUpRentalStationName()));
		tv_takecarLocation.setText(data.getPickUpRentalStationAddress());

		if (!data.isOriginPlace()) {
			tv_returncarName.setText(getString(R.string.return_car_station).concat(data.getReturnRentalName()));
			tv_returnCarLocation.setText(data.getReturnRentalAddress());
			line_address.setVisibility(View.VISIBLE);
		} else {
			tv_returncarName.setVisibility(View.GONE);
			tv_returnCarLocation.setVisibility(View.GONE);
			line_address.setVisibility(View.GONE);
		}
		tv_status.setText(TextUtils.isEmpty(data.getUseTime()) ? R.string.car_status_not_opendoor
				: R.string.car_status_using);
		tv_useTime.setText(data.getOffsetTimeString());
		tv_createTime.setText(data.getCreateTime());
		tv_cost.setText(data.getCostString());
		tv_dayPriceDescription.setText(data.getDayPriceDescription());
		tv_nightPriceDescription.setText(data.getNightPriceDescription());
		// An empty use time means the car has not been opened yet. The order can then still be
		// cancelled but not returned; once a use time is set, the two buttons swap.
		if (TextUtils.isEmpty(data.getUseTime())) {
			updateOrderStatus(ORDER_STATUS_NOT_USE);
			btn_cancelOrder.setVisibility(View.VISIBLE);
			btn_returnCar.setVisibility(View.GONE);
		} else {
			updateOrderStatus(ORDER_STATUS_USING);
			btn_cancelOrder.setVisibility(View.GONE);
			btn_returnCar.setVisibility(View.VISIBLE);
		}
		tv_lockPwd.setText(data.getBoxPasswordTip(this));
		// The lock-password row is hidden whenever the tip text is empty.
		layout_lockPwd.setVisibility(TextUtils.isEmpty(data.getBoxPasswordTip(this)) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Doubles as the tap gate in onClick and as the switch for the loading dialog. It is set in
	 * onStart and before a cancel-triggered fetch, and it is cleared only on success. A failed
	 * fetch therefore leaves taps blocked until a later poll succeeds.
	 */
	private boolean isShowLoadingDialog = true;
	private AlertDialog mOpenDoorDialog;
	private CheckBox checkBox_noMoreShow;
	private ImageView img_openDoorkeyLocation;

	/**
	 * The optional runnable is posted only after a 101 or 102 order has been bound. Callers can
	 * rely on a fresh mOrder inside it, but it never runs when the request fails or the order
	 * moves to another screen.
	 */
	public void getOrder(final Runnable runnable) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID", orderId);
		HttpRequestManager.postRequest(URLConstant.ORDER_GET_RENTAL_ORDER, params,
				new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {

					@Override
					public void doSuccess(OrderItemEntity entity) {
						mOrder = entity.getOrder();
						isShowLoadingDialog = false;
						// Status codes as handled here: 101 or 102 keep this screen, 103 goes to
						// payment, and anything else goes to the order-detail screen.
						if ("101".equals(mOrder.getStatus()) || "102".equals(mOrder.getStatus())) {
							bindData(mOrder);
							if (runnable != null) {
								handler.post(runnable);
							}
						} else if ("103".equals(mOrder.getStatus())) {
							jumpToPayOrder();
							AccountManager.getInstance().updateUserInfo(Act_TourDetail.this,
									new ActionAfterUpdateUserInfo() {

										@Override
										public void doIfAccountStatusCorrect() {
										}

										@Override
										public void doFailure() {
										}
									});
						} else {
							jumpToOrderDetail();
						}
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(Act_TourDetail.this, msg);
					}

					@Override
					public Dialog getDialog() {
						// Returns the loading dialog only while isShowLoadingDialog is set.
						// Background polls after the first success get null.
						if (isShowLoadingDialog) {
							mLoadingDialog.setMsgText(getString(R.string.dialog_loading_default));
						}
						return isShowLoadingDialog ? mLoadingDialog : null;
					}
				});
	}

	/**
	 * On success this only shows a toast; the order is not reloaded.
	 */
	private void findCar() {
		HttpRequestController.findCar(orderId, new NetworkCallBack<BaseEntity>(BaseEntity.class) {

			@Override
			public void doSuccess(BaseEntity entity) {
				DialogToastUtils.showToast(Act_TourDetail.this, R.string.toast_find_car_success);
			}

			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(Act_TourDetail.this, msg);
			}

			@Override
			public Dialog getDialog() {
				mLoadingDialog.setMsgText(getString(R.string.dialog_loading_find_car));
				return mLoadingDialog;
			}
		});
	}

	private void openDoor() {
		// The tips dialog appears only when the account still wants it, the order has loaded, and
		// the car has not been opened yet. Otherwise the door opens at once. Both branches log the
		// same analytics event, told apart by the flag value.
		if (AccountManager.getInstance().isShowOpenDoorDialog() && mOrder != null
				&& TextUtils.isEmpty(mOrder.getUseTime())) {
			if (mOpenDoorDialog == null) {
				setOpenDoorDialog();
			}
			if (!mOpenDoorDialog.isShowing()) {
				mOpenDoorDialog.show();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("flag", "dispaly");
			MobclickAgent.onEvent(this, "id_opendoor_tips", map);
		} else {
			openCarDoor();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("flag", "hidden");
			MobclickAgent.onEvent(this, "id_opendoor_tips", map);
		}
	}

	private void parking() {
		startActivity(new Intent(this, Act_ParkingStationMap.class));
	}

	/**
	 * With no loaded order, this fetches with cancelOrderRunnable, which calls cancelOrder again
	 * after binding and then takes the else branch. If the fetched status is not 101 or 102, the
	 * retry never runs.
	 */
	private void cancelOrder() {
		if (mCancelOrderDialog != null && mCancelOrderDialog.isShowing()) {
			mCancelOrderDialog.dismiss();
		}
		if (mOrder == null) {
			isShowLoadingDialog = true;
			getOrder(cancelOrderRunnable);
		} else {
			AccountManager.getInstance().updateUserInfo(Act_TourDetail.this, new LoadingDialog(Act_TourDetail.this),
					new ActionAfterUpdateUserInfo() {

						@Override
						public void doIfAccountStatusCorrect() {
							String tips = "";
							// A fee notice appears when the order is over the 15-minute mark or
							// the user has no free cancellations left. Otherwise tips stays empty
							// and no highlight is applied.
							if (mOrder.moreThan15Min()) {
								tips = getString(R.string.tips_cancel_order_overtime, mOrder.getCostString());
							} else if (!AccountManager.getInstance().getUserInfo().canFreeCancelCount()) {
								tips = getString(R.string.tips_cancel_order_morethan_times, mOrder.getCostString());
							}
							SpannableStringBuilder span = new SpannableStringBuilder(tips);
							if (span.length() > 0) {
								// Colours the cost, which is expected to end two characters before
								// the end of the message. For example, with a 30-character message
								// and cost "12.00" (5 characters), the span covers 23..28.
								span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_drak_version2)),
										span.length() - 2 - mOrder.getCostString().length(), span.length() - 2,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							// A new dialog is built on every cancel attempt, so it always shows
							// the current reasons and tip.
							mCancelOrderDialog = new CancelOrderDialog.Builder(Act_TourDetail.this).setTipsResource(span)
									.setData(ConfigurationOptionEntity.getInstance().getCancelOrderReasons())
									.setOnClickConfirmListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Must run before the dismiss below, because
											// doCancelOrder reads the selected reason from
											// mCancelOrderDialog.
											doCancelOrder();
											if (mCancelOrderDialog != null && mCancelOrderDialog.isShowing()) {
												mCancelOrderDialog.dismiss();
											}
										}
									}).create();
							mCancelOrderDialog.show();
						}

						@Override
						public void doFailure() {
						}
					});
		}
	}

	/**
	 * Request code 11100 is matched in onActivityResult, which closes this screen when the return
	 * succeeds.
	 */
	private void returnCar() {
		Intent intent = new Intent(this, Act_ReturnCar.class);
		intent.putExtra("order_id", orderId);
		startActivityForResult(intent, 11100);
	}

	/**
	 * Both buttons are routed to this activity's onClick, so the isShowLoadingDialog gate applies
	 * to them as well.
	 */
	private void setOpenDoorDialog() {
		View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_returncheck, null);
		img_openDoorkeyLocation = (ImageView) dialogLayout.findViewById(R.id.img_key_location);
		checkBox_noMoreShow = (CheckBox) dialogLayout.findViewById(R.id.checkbox_no_more_show);
		dialogLayout.findViewById(R.id.btn_dialog_opendoor).setOnClickListener(this);
		dialogLayout.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		mOpenDoorDialog = new AlertDialog.Builder(this).setCancelable(false).setView(dialogLayout).create();
	}

	private CancelOrderDialog mCancelOrderDialog;

	/**
	 * The dialog is built once from the first order's rental price and then reused. It is
	 * reachable only through onClick, after a successful fetch has set mOrder.
	 */
	private void showPriceDetail() {
		if (priceDetailDialog == null) {
			priceDetailDialog = new PriceDetailDialog(this, mOrder.getRentalPrice());
		}
		if (!priceDetailDialog.isShowing()) {
			priceDetailDialog.show();
		}
	}

	private PriceDetailDialog priceDetailDialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 11100) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// isShowLoadingDialog becomes false only right after mOrder is assigned. Every case below
		// therefore runs after at least one successful fetch, and the back button is blocked too
		// until then.
		if (isShowLoadingDialog) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_returncar:
			returnCar();
			break;
		case R.id.btn_findcar:
			findCar();
			break;
		case R.id.btn_opendoor:
			openDoor();
			break;
		case R.id.btn_closedoor:
			closeCarDoor();
			break;
		case R.id.btn_parking:
			parking();
			break;
		case R.id.btn_cancelorder:
			// Uses the same runnable that cancelOrder hands to getOrder for its retry.
			handler.post(cancelOrderRunnable);
			break;
		case R.id.iv_pricedetail:
			showPriceDetail();
			break;
		case R.id.btn_car_introduct:
			Intent intent = new Intent(Act_TourDetail.this, Act_Web.class);
			// mOrder is set here because the gate above has passed.
			intent.putExtra("key_url", mOrder.getUseCarIntroduceUrl());
			startActivity(intent);
			break;
		case R.id.layout_lock_pwd: {
			if (mOrder != null) {
				showLockPwdDialog();
			} else {
				getOrder(new Runnable() {

					@Override
					public void run() {
						showLockPwdDialog();
					}
				});

			}
		}
			break;
		case R.id.tv_takecar_location:
			if (mOrder != null) {
				openStationMap(mOrder.isOriginPlace(), mOrder.getPickUpRentalStationID(), false);
			} else {
				getOrder(new Runnable() {

					@Override
					public void run() {
						openStationMap(mOrder.isOriginPlace(), mOrder.getPickUpRentalStationID(), false);

					}
				});
			}
			break;
		case R.id.tv_returncar_location:
			if (mOrder != null) {
				// The return station opens in return mode with the order id attached. The pick-up
				// station above passes false for the return flag instead.
				openStationMap(
						false,
						mOrder
								.getReturnRentalID(), true);
			} else {
				getOrder(new Runnable() {

					@Override
					public void run() {
						openStationMap(false, mOrder
								.getReturnRentalID(), true);
					}
				});

			}
			break;
		case R.id.layout_first_tips: {
			layout_firstTips.setVisibility(View.GONE);
		}
			break;
		case R.id.top_title_back:
			finish();
			break;
		case R.id.btn_dialog_cancel:
			if (mOpenDoorDialog != null && mOpenDoorDialog.isShowing()) {
				mOpenDoorDialog.dismiss();
			}
			break;
		case R.id.btn_dialog_opendoor:
			// The "no more" choice is saved before the door request, so the dialog stays
			// suppressed even if opening fails.
			if (checkBox_noMoreShow.isChecked()) {
				AccountManager.getInstance().noMoreShowOpenDoorDialog();
			}
			if (mOpenDoorDialog != null && mOpenDoorDialog.isShowing()) {
				mOpenDoorDialog.dismiss();
			}
			openCarDoor();
			break;
		default:
			break;
		}
	}

	/**
	 * The password is set on each call, so the dialog shows the latest fetched order's value.
	 * mOrder must be loaded before this is called.
	 */
	private void showLockPwdDialog() {
		mLockPwdDialog.setLockPwd(mOrder.getBoxPassword());
		if (mLockPwdDialog != null && !mLockPwdDialog.isShowing()) {
			mLockPwdDialog.show();
		}
	}

	private LockPwdDialog mLockPwdDialog;

	/**
	 * Reloads the order on success so the status text and buttons follow the server.
	 */
	private void closeCarDoor() {
		HttpRequestController.closeCarDoor(orderId, new NetworkCallBack<BaseEntity>(BaseEntity.class) {

			@Override
			public void doSuccess(BaseEntity entity) {
				DialogToastUtils.showToast(Act_TourDetail.this, R.string.toast_close_door_success);
				getOrder(null);
			}

			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(Act_TourDetail.this, msg);
			}

			@Override
			public Dialog getDialog() {
				mLoadingDialog.setMsgText(getString(R.string.dialog_loading_close_door));
				return mLoadingDialog;
			}
		});
	}

	/**
	 * The "isOriginPlace" extra is the inverse of isReturnCar and not isOrigin; isOrigin only
	 * picks the title. A return shows title_remotemap, an origin pick-up shows
	 * title_pickremotemap, and any other pick-up shows title_pickmap.
	 */
	private void openStationMap(boolean isOrigin, String stationID, boolean isReturnCar) {
		Intent returncarIntent = new Intent(this, Act_StationMap.class);
		returncarIntent.putExtra("stationID", stationID);
		if (isReturnCar) {
			returncarIntent.putExtra("orderID", orderId);
		}
		returncarIntent.putExtra("isOriginPlace", !isReturnCar);
		returncarIntent.putExtra("title", getResources().getString(
				isReturnCar ? R.string.title_remotemap
						: isOrigin ? R.string.title_pickremotemap : R.string.title_pickmap));
		startActivity(returncarIntent);
	}

	/**
	 * Reloads the order on success so bindData picks up any use time the server now reports and
	 * switches to return mode.
	 */
	private void openCarDoor() {
		HttpRequestController.openCarDoor(orderId, new NetworkCallBack<BaseEntity>(BaseEntity.class) {

			@Override
			public void doSuccess(BaseEntity entity) {
				DialogToastUtils.showToast(Act_TourDetail.this, R.string.toast_open_door_success);
				getOrder(null);
			}

			@Override
			public void doFailure(int errorType, String msg) {
				DialogToastUtils.showToast(Act_TourDetail.this, msg);
			}

			@Override
			public Dialog getDialog() {
				mLoadingDialog.setMsgText(getString(R.string.dialog_loading_open_door));
				return mLoadingDialog;
			}
		});
	}

	/**
	 * Called from the cancel dialog's confirm listener before that dialog is dismissed. On success
	 * it reloads the order, which leaves this screen if the status is no longer 101 or 102.
	 */
	public void doCancelOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID", orderId);
		params.put("cancelReason", mCancelOrderDialog.getSelectCancelReasonString());
		HttpRequestManager.postRequest(URLConstant.ORDER_CANCEL, params,
				new NetworkCallBack<BaseEntity>(BaseEntity.class) {

					@Override
					public void doSuccess(BaseEntity entity) {
						DialogToastUtils.showToast(Act_TourDetail.this, R.string.toast_cancel_order);
						getOrder(null);
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(Act_TourDetail.this, msg);
					}

					@Override
					public Dialog getDialog() {
						mLoadingDialog.setMsgText(getString(R.string.dialog_loading_cancel_order));
						return mLoadingDialog;
					}
				});
	}

	private AlertDialog mCarLicenseDialog;

	/**
	 * Tapping the image dismisses the dialog and opens the zoom screen with the current order's
	 * license URL.
	 */
	private void createCarLicenseDialog() {
		View layout = getLayoutInflater().inflate(R.layout.dialog_car_license, null);
		ImageView img_carLicense = (ImageView) layout.findViewById(R.id.img_car_license);
		img_carLicense.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCarLicenseDialog != null && mCarLicenseDialog.isShowing()) {
					mCarLicenseDialog.dismiss();
				}
				Intent intent = new Intent(Act_TourDetail.this, Act_ZoomImage.class);
				intent.putExtra("key_img_url", mOrder.getCarLicenseImage());
				startActivity(intent);
			}
		});
		Glide.with(this).load(mOrder.getCarLicenseImage()).into(img_carLicense);
		mCarLicenseDialog = new MyAlertDialog.Builder(this).setView(layout).create();
	}

	/**
	 * Flags the detail screen as unpaid, then finishes so Back does not return to this in-progress
	 * view.
	 */
	private void jumpToPayOrder() {
		Intent intent = new Intent(this, Act_MyTourDetail.class);
		intent.putExtra("order_id", orderId);
		intent.putExtra("key_no_pay", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the plain order-detail view for statuses other than 101, 102 and 103, and finishes
	 * this activity.
	 */
	private void jumpToOrderDetail() {
		Intent intent = new Intent(this, Act_MyTourDetail.class);
		intent.putExtra("order_id", orderId);
		startActivity(intent);
		finish();
	}
}
