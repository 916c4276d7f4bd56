/*
 * Shows one rental trip's order and, while it is unpaid, lets the user pick a coupon, toggle a
 * wallet deduction and pay. onCreate builds a shared userID/orderID parameter map and loads the
 * order; getOrderInfo stores the order, its usable coupon and the wallet cap, then bindData
 * chooses the unpaid, cancelled or paid layout. setCouponData recomputes the wallet and remaining
 * amounts whenever the coupon or wallet switch changes. rentOrderPay submits those choices, then
 * either pays a free order directly or opens PayPopupWindow. A confirmed payment comes back
 * through onPaySuccess, which switches to the plain order-query URL and reloads.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.CouponItem;
import com.velvovex.hirecar.bean.OrderEntity;
import com.velvovex.hirecar.bean.OrderItemEntity;
import com.velvovex.hirecar.bean.ShareCouponEntity;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.utils.SharingUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

/**
 * 我的行程详情页面
 * 
 */
public class Act_MyTourDetail extends BaseActivity implements
		View.OnClickListener, LoadingHelper.LoadingListener,
		PayPopupWindow.OnPayFinishListener<OrderItemEntity>
{

	/**
	 * 是否显示未支付订单，当从未支付行车列表进入时，传入此参数
	 */
	public static final String KEY_NO_PAY = "key_no_pay";

	private TextView	topTitleView;
	private Toolbar		toolbar;
	private TextView	tv_carNo;
	private TextView	tv_carType;
	private TextView	tv_tourStatus;

	// 支付信息
	private View		layout_pay;
	private TextView	tv_coupon;				// 使用哪个优惠券，或者没够，或者不使用
	private TextView	tv_wallet;				// 账号余额
	private TextView	tv_cost;				// 费用总价
	private TextView	tv_costCoupon;			// 优惠券金额
	private TextView	tv_costWallet;			// 账号支付金额

	// 已支付信息
	private View		layout_realPay;
	private TextView	tv_realPay;

	private View		btn_share;

	// 确认支付信息
	private View		layout_confirmPay;
	private TextView	tv_confirmPay;

	private CheckBox				btn_walletSwitch;

	private PayPopupWindow payPopupWindow;
	private LoadingHelper  helper;
	private LoadingDialog  loadingView;

	private String	URL;
	private boolean	isNoPayOrder; // 是否是未支付的订单

	private CouponItem				mCoupon;			// 可以使用的优惠券或者不使用优惠券时
	private OrderEntity				mOrder;
	private double					maxWalletAmount;
	/**
	 * 24 hours in milliseconds; a paid order shows the share button only while no more than this
	 * has passed since its pay time.
	 */
	private final long				DAY_TIME	= 86400000;

	/**
	 * Amount left for external payment after the coupon and, when the switch is on, the wallet;
	 * kept at zero or above.
	 */
	private double		nowPayMoney		= 0;	// 实际支付金额由 账户支付 优惠券共同抵扣
	/**
	 * Wallet amount sent to the server by rentOrderPay; setCouponData resets it to 0 when the
	 * wallet switch is off.
	 */
	private double		walletPayAmount;		// 实际账户支付金额
	private SharingUtils	sharingUtils;

	/**
	 * Set only once getCouponInfo succeeds; the share button does nothing until then.
	 */
	private boolean isGetShareInfo = false;

	private int				from;
	private ShareCouponEntity	mEntity;

	/**
	 * Holds userID and orderID, built once in onCreate and reused by the order query, free-order
	 * payment, share-coupon request and the pay popup's requests and checks.
	 */
	HashMap<String, String>	params;
	private String			orderID;

	/**
	 * Chooses the coupon text when no coupon is set: "don't use coupon" after a return from the
	 * coupon list, otherwise "no coupon".
	 */
	private boolean isAfterSelect = false; // 优惠券列表返回时是否有可用的优惠券

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tourdetail_finish);
		// The order ID is required for every request, so without it the page closes at once.
		orderID = getIntent().getStringExtra("order_id");
		if (TextUtils.isEmpty(orderID))
		{
			finish();
			return;
		}
		isNoPayOrder = getIntent().getBooleanExtra(KEY_NO_PAY, false);
		// The intent extra can be missing, so the order also counts as unpaid when it matches the
		// account's stored unpaid order ID.
		if (!isNoPayOrder)
		{
			isNoPayOrder = orderID.equals(AccountManager.getInstance()
					.getNoPayedOrderId());
		}
		// Must run before getOrderInfo, which posts to the URL chosen here.
		updateURL();
		from = getIntent().getIntExtra("from", 0);
		initViews();
		payPopupWindow = new PayPopupWindow(this);
		payPopupWindow.setWechatPayUrl(URLConstant.PAY_ORDER_WECHAT);
		payPopupWindow.setAliPayURL(URLConstant.PAY_ORDER_ALI);
		payPopupWindow.setCheckPaySuccessUrl(URLConstant.ORDER_GET_RENTAL_ORDER);
		payPopupWindow.setPaySuccessStr(getString(R.string.toast_pay_success));
		payPopupWindow.setPayFailStr(getString(R.string.toast_pay_fail));
		params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("orderID", orderID);
		// The same map serves both payment and the payment-status check, so both see this order.
		payPopupWindow.setRequestParams(params);
		payPopupWindow.setPayCheckRequestParams(params);
		payPopupWindow.setListener(this);
		getOrderInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// 获取对应的菜单
		getMenuInflater().inflate(R.menu.menu_retalcar, menu);
		MenuItem item = menu.findItem(R.id.menu_keysite);
		item.setVisible(false);
		menu.findItem(R.id.menu_car_license).setVisible(false);
		item = menu.findItem(R.id.menu_servicecall);
		// The leading "*" is a one-character placeholder that the ImageSpan below replaces with
		// the service-call icon; the spaces pad it from the title.
		SpannableStringBuilder ssb = new SpannableStringBuilder("*   ");
		ssb.setSpan(new ImageSpan(this, R.drawable.menu_icon_servicecall), 0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(item.getTitle());
		item.setTitle(ssb);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_servicecall:
			CommonUtils.callCustomerServicePhone(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews()
	{
		loadingView = new LoadingDialog(this);
		helper = new LoadingHelper(this, findViewById(R.id.loading_container));
		helper.setOnRefreshListener(this);
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		findViewById(R.id.top_title_back).setOnClickListener(this);
		topTitleView.setText(R.string.title_rental_detail);

		toolbar = (Toolbar) findViewById(R.id.top_title_toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		tv_carNo = (TextView) findViewById(R.id.tv_carno);
		tv_carType = (TextView) findViewById(R.id.tv_cartype);
		tv_tourStatus = (TextView) findViewById(R.id.tv_tour_status);
		layout_pay = findViewById(R.id.layout_pay);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon); // 如果没有可以使用的优惠券时，则在这个里面提示用户不需要优惠
		tv_wallet = (TextView) findViewById(R.id.tv_wallet);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_costCoupon = (TextView) findViewById(R.id.tv_cost_coupon);
		tv_costWallet = (TextView) findViewById(R.id.tv_cost_wallet);

		layout_realPay = findViewById(R.id.layout_realpay);
		tv_realPay = (TextView) findViewById(R.id.tv_realpay);

		findViewById(R.id.btn_detail).setOnClickListener(this);

		btn_share = findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);

		layout_confirmPay = findViewById(R.id.layout_confirm_pay);
		tv_confirmPay = (TextView) findViewById(R.id.tv_confirm_pay);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		findViewById(R.id.layout_coupon).setOnClickListener(this);
		btn_walletSwitch = (CheckBox) findViewById(R.id.btn_wallet_switch);
		// The switch is wired up before any order exists, so the listener must cope with mOrder
		// still being null.
		btn_walletSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				// Any switch change recomputes the wallet deduction and the amount still to pay; before
				// the order has loaded, bindData does it with the switch as it then stands.
				if (mOrder != null) {
					setCouponData(mCoupon, isAfterSelect);
				}
			}
		});
	}

	/**
	 * Runs after every successful order load, so each branch sets the visibility of every section
	 * it depends on and nothing is left over from an earlier status.
	 */
	private void bindData(OrderEntity order)
	{
		if (order != null)
		{
			tv_carNo.setText(order.getCarLicense());
			tv_carType.setText(order.getCarName());

			SpannableStringBuilder ss = new SpannableStringBuilder(
					order.getStatusString(Act_MyTourDetail.this));
			// Status colour: blue when finished, dark red when not paid, gray for any other
			// status.
			ss.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							order.isFinish() ? R.color.blue_login
									: order.isNotPayed() ? R.color.red_drak_version2
											: R.color.gray_new_version2)), 0,
					ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_tourStatus.setText(ss);
			tv_cost.setText(order.getCostString());

			// 需要再进行一次支付
			if (CommonConst.ORDER_STATUS_NOT_PAYED.equals(order.getStatus()))
			{
				// 显示优惠券及支付金额
				setCouponData(mCoupon, isAfterSelect);
				layout_pay.setVisibility(View.VISIBLE);
				layout_realPay.setVisibility(View.GONE);
				btn_share.setVisibility(View.GONE);
				layout_confirmPay.setVisibility(View.VISIBLE);
			}
			else if (CommonConst.ORDER_STATUS_CANCEL.equals(order.getStatus()))
			{
				layout_pay.setVisibility(View.GONE);
				layout_realPay.setVisibility(View.VISIBLE);
				btn_share.setVisibility(View.GONE);
				tv_realPay.setText(getString(R.string.real_pay,
						mOrder.getAmount()));
				btn_share.setVisibility(View.GONE);
				layout_confirmPay.setVisibility(View.GONE);

				String payNum = mOrder.getAmount();
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						getString(R.string.real_pay, payNum));
				// The amount is located in the formatted text so only it gets the colour and size
				// spans; indexOf returns -1 when it is absent, which is clamped to 0 so the span
				// start stays valid.
				int index = ssb.toString().indexOf(payNum);
				index = index > 0 ? index : 0;
				ssb.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.orange_undeal)), index,
						payNum.length() + index,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(
						new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.more_large_text_size_23sp)),
						index, payNum.length() + index,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_realPay.setText(ssb);

				tv_costWallet.setText("- "
						+ order.getWalletAmountString());
				tv_costCoupon.setText("- "
						+ order.getCouponAmountString());
			}
			else
			{
				layout_pay.setVisibility(View.GONE);
				layout_realPay.setVisibility(View.VISIBLE);
				// 已支付&&未超过一天，则请求分享数据并显示分享按钮
				if (CommonConst.ORDER_STATUS_FINISHI_PAY.equals(order.getStatus())
						&& System.currentTimeMillis()
								- order.getPaytimeMilliseconds() <= DAY_TIME)
				{
					btn_share.setVisibility(View.VISIBLE);
					// Share data is fetched only in this case, so isGetShareInfo stays false for
					// other orders.
					getCouponInfo();
				}
				else btn_share.setVisibility(View.GONE);
				layout_confirmPay.setVisibility(View.GONE);

				String payNum = mOrder.getAmount();
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						getString(R.string.real_pay, payNum));
				int index = ssb.toString().indexOf(payNum);
				index = index > 0 ? index : 0;
				ssb.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.orange_undeal)), index,
						payNum.length() + index,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(
						new AbsoluteSizeSpan(
								getResources()
										.getDimensionPixelSize(
												R.dimen.more_large_text_size_23sp)),
						index, payNum.length() + index,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_realPay.setText(ssb);

				tv_costWallet.setText("- "
						+ order.getWalletAmountString());
				tv_costCoupon.setText("- "
						+ order.getCouponAmountString());

			}
		}
	}

	/**
	 * Needs mOrder to be loaded, since the payable amount comes from it. Worked example with the
	 * switch on: getRealPayment gives 30 and maxWalletAmount is 20, so the wallet pays 20 and 10
	 * remains; with a cap of 50 the wallet pays 30 and 0 remains.
	 */
	private void setCouponData(CouponItem coupon, boolean isAfterSelect)
	{
		String text = coupon != null ? mCoupon.getAmountString(0)
				: getString(isAfterSelect ? R.string.order_calculate_dont_use_coupon
						: R.string.order_calculate_no_coupon);
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ssb.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						coupon != null ? R.color.blue_login : isAfterSelect ? R.color.red_drak_version2
								: R.color.gray_new_version2)), 0, ssb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_coupon.setText(ssb);
		nowPayMoney = mOrder.getRealPayment(coupon != null ? coupon.getAmountDouble() : 0);
		// A negative result, for example a coupon larger than the cost, is treated as nothing to
		// pay.
		nowPayMoney = nowPayMoney > 0 ? nowPayMoney : 0;
		// The wallet covers at most what is still owed and at most the server's cap.
		walletPayAmount = nowPayMoney < maxWalletAmount ? nowPayMoney
				: maxWalletAmount;
		// The label shows the possible wallet deduction even when the switch is off, so the user
		// sees what turning it on would save.
		tv_wallet.setText(getString(R.string.use_balance_pay,CommonUtils.moneyformat(walletPayAmount)));
		if (btn_walletSwitch.isChecked())
			nowPayMoney -= walletPayAmount;
		else
		{
			// With the switch off nothing is drawn from the wallet, so rentOrderPay sends 0.
			walletPayAmount = 0;
		}
		tv_costCoupon.setText(mCoupon != null ? "- " + mCoupon.getAmountString(2) : "- 0.00元");
		tv_costWallet.setText(btn_walletSwitch.isChecked() ? "- "
				+ CommonUtils.moneyformat(walletPayAmount) + "元"
				: "- 0.00元");
		String payNum = CommonUtils.moneyformat(nowPayMoney);
		// The payNum highlight below relies on this text containing the same formatted amount.
		SpannableStringBuilder ssb1 = new SpannableStringBuilder(getString(R.string.pay_amount,CommonUtils.moneyformat(nowPayMoney)));
		int index = ssb1.toString().indexOf(payNum);
		index = index > 0 ? index : 0;
		ssb1.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.orange_undeal)),
				index,
				payNum.length() + index,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb1.setSpan(
				new AbsoluteSizeSpan(
						getResources().getDimensionPixelSize(
								R.dimen.large_text_size_20sp)),
				index, payNum.length() + index,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_confirmPay.setText(ssb1);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_pay:
			rentOrderPay();
			break;
		// Request code 1 marks the coupon-list result that onActivityResult handles; the current
		// coupon is passed in so the list can show it as selected.
		case R.id.layout_coupon:
			Intent intent = new Intent(Act_MyTourDetail.this,
					Act_CouponList.class);
			intent.putExtra("coupon", mCoupon);
			intent.putExtra("isSelectMode", true);
			intent.putExtra("key_order_id", orderID);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_detail:
			Intent intent3 = new Intent(Act_MyTourDetail.this,
					Act_CostDetail.class);
			// The cost-detail screen receives the loaded order, which is null if the load has not
			// yet succeeded.
			intent3.putExtra("key_orderinfo", mOrder);
			startActivity(intent3);
			break;
		case R.id.btn_share:
			if (isGetShareInfo)
			{
				String title = mEntity.getTitle();
				String content = mEntity.getContent();
				// The share board is built once from the first share data received and reused on
				// later taps.
				if (sharingUtils == null)
					sharingUtils = new SharingUtils(Act_MyTourDetail.this,
							R.layout.umeng_socialize_shareboard, title, content,
							mEntity.getLink(), "");
				sharingUtils.showDialog();
			}
			break;
		case R.id.top_title_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * Posts to whichever URL updateURL last chose; the first three assignments must happen before
	 * bindData, which reads them through setCouponData.
	 */
	private void getOrderInfo()
	{
		HttpRequestManager.postRequest(helper, URL, params, new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class)
				{
					@Override
					public void doSuccess(OrderItemEntity entity)
					{
						helper.hide();
						mOrder = entity.getOrder();
						mCoupon = entity.getAbleCoupon();
						maxWalletAmount = entity.getMaxWalletAmount();
						// mOrder is assigned first because bindData's cancelled and paid branches
						// read the amount from mOrder, not from its parameter.
						bindData(entity.getOrder());
					}

					@Override
					public void doFailure(int errorType, String msg)
					{
						helper.hide();
						DialogToastUtils.showToast(Act_MyTourDetail.this, msg);
					}

				@Override
				public void saveRespondResult(String respondResult)
				{
					super.saveRespondResult(respondResult);
				}

					@Override
					public Dialog getDialog()
					{
						loadingView.setMsgText(getString(R.string.dialog_loading_default));
						return loadingView;
					}
				});
	}

	/**
	 * 提交优惠券与余额抵扣信息，免费订单直接支付，否则弹出支付窗口
	 */
	private void rentOrderPay()
	{
		HashMap<String, String> paramsCoupon = new HashMap<String, String>();
		paramsCoupon.put("userID", AccountManager.getInstance().getUserId());
		paramsCoupon.put("orderID", orderID);
		if (mCoupon != null) paramsCoupon.put("couponID", mCoupon.getCouponID());
		paramsCoupon.put("wallet", walletPayAmount + "");
		HttpRequestManager.postRequest(URLConstant.ORDER_RENT_ORDER_PAY,
				paramsCoupon, new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class)
					{
						@Override
						public void doSuccess(OrderItemEntity entity)
						{
							// The server's reply decides the path: a free order needs no external
							// payment, so it is settled directly.
							if (entity.getOrder().isFreeOrder()) payFreeOrder();
							else payPopupWindow.showPayDialog();
						}

						@Override
						public void doFailure(int errorType, String msg)
						{
							DialogToastUtils
									.showToast(Act_MyTourDetail.this, msg);
							// Reloads the order after a failed submission so the screen matches
							// the server again.
							getOrderInfo();
						}

						@Override
						public Dialog getDialog()
						{
							loadingView.setMsgText(getString(R.string.dialog_loading_default));
							return loadingView;
						}
					});
	}

	/**
	 * Uses the shared parameter map; on success it asks PayPopupWindow to recheck the order status
	 * with this activity as the listener, the same route a paid-by-popup order takes.
	 */
	private void payFreeOrder()
	{
		HttpRequestManager.postRequest(URLConstant.PAY_FREE_ORDER, params,
				new NetworkCallBack<BaseEntity>(BaseEntity.class)
				{

					@Override
					public void doSuccess(BaseEntity entity)
					{
						// 检查支付结果
						PayPopupWindow.recheckPayStatus(
								URLConstant.ORDER_GET_RENTAL_ORDER,
								Act_MyTourDetail.this, params,
								Act_MyTourDetail.this,
								getString(R.string.toast_pay_success),
								getString(R.string.toast_pay_fail));
					}

					@Override
					public void doFailure(int errorType, String msg)
					{
						DialogToastUtils
								.showToast(Act_MyTourDetail.this, msg);
					}

					@Override
					public Dialog getDialog()
					{
						loadingView.setMsgText(getString(R.string.dialog_loading_pay));
						return loadingView;
					}
				});
	}

	/**
	 * The settle URL is used while the order is unpaid and the plain order query afterwards; each
	 * call also refreshes the user's account info with no follow-up action.
	 */
	private void updateURL()
	{
		URL = isNoPayOrder ? URLConstant.ORDER_SETTLE_RENT_ORDER
				: URLConstant.ORDER_GET_RENTAL_ORDER;
		AccountManager.getInstance().updateUserInfo(this,new AccountManager.ActionAfterUpdateUserInfo()
				{
					
					@Override
					public void doIfAccountStatusCorrect()
					{
						
					}
					
					@Override
					public void doFailure()
					{
						
					}
					});
	}

	/**
	 * Reached after a confirmed payment: the order is no longer treated as unpaid, so the next
	 * load goes through the order-query URL.
	 */
	@Override
	public void onPaySuccess()
	{
		isNoPayOrder = false;
		updateURL();
		getOrderInfo();
	}

	/**
	 * Payment counts as done only when the returned order is in the finished-pay status; a null
	 * entity fails the instanceof test and gives false.
	 */
	@Override
	public boolean isPaySuccess(OrderItemEntity entity)
	{
		return entity instanceof OrderItemEntity ? CommonConst.ORDER_STATUS_FINISHI_PAY.equals(entity
				.getOrder().getStatus()) : false;
	}

	@Override
	public Class getEntityClass()
	{
		return OrderItemEntity.class;
	}

	/**
	 * Passes the LoadingHelper, and getDialog returns null, so no loading dialog covers the
	 * already-shown order; a failure only shows a toast and leaves sharing off.
	 */
	private void getCouponInfo()
	{
		HttpRequestManager.postRequest(helper, URLConstant.SHARE_ORDER_COUPON, params, new NetworkCallBack<ShareCouponEntity>(
				ShareCouponEntity.class)
				{
					@Override
					public void doSuccess(ShareCouponEntity entity)
					{
						isGetShareInfo = true;
						mEntity = entity;
					}

					@Override
					public void doFailure(int errorType, String msg)
					{
						DialogToastUtils
								.showToast(Act_MyTourDetail.this, msg);
					}

					@Override
					public Dialog getDialog()
					{
						return null;
					}
				});
	}
	
	/**
	 * Retry hook from LoadingHelper; reloads the order with the current URL.
	 */
	@Override
	public void onRefresh()
	{
		getOrderInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			// A missing or null coupon extra means no coupon is used; isAfterSelect then picks the
			// "don't use coupon" text instead of "no coupon".
			mCoupon = data != null ? (CouponItem) data.getSerializableExtra("coupon") : null;
			isAfterSelect = data != null && data.getBooleanExtra("key_has_avalable_coupon",false);
			setCouponData(mCoupon,isAfterSelect);
		}
		// Every result is passed on to the share SDK so it can finish any share flow this screen
		// started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
