/*
 * Loads one traffic violation record, named by the "id" intent extra, and fills the detail views,
 * with a tappable row that reveals or hides the linked rental order's pick-up and return details.
 * onCreate binds the views first and then posts the request. On success the loading helper is
 * hidden and the record goes to setData, which sets texts, visibility and colours by handled state
 * and fills the order fields. On failure an error toast is shown. Tapping the order row rotates
 * the arrow over 500 ms and switches the panel's visibility only when the rotation ends. The
 * LoadingHelper retry simply reposts the same request.
 */
package com.velvovex.hirecar.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.IllegalRecordItem;
import com.velvovex.hirecar.bean.IllegalRecordItemEntity;
import com.velvovex.hirecar.bean.OrderEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.view.ViewOrderItem;

import java.util.HashMap;

public class Act_PeccancyDetail extends BaseActivity implements View.OnClickListener, LoadingHelper.LoadingListener {

	private TextView topTitleView;
	private ViewOrderItem view_IllegalInfo;
	private TextView tv_takeCarTime, tv_takeCarStation;
	private TextView tv_returnCarTime, tv_returnCarStation;
	private TextView tv_placeView, tv_placeName;
	private TextView tv_actionView, tv_actionName;
	private TextView tv_timeName, tv_timeView;
	private TextView tv_handleMethodView;
	private View line_handleMethod;
	private LoadingHelper helper;
	private LoadingDialog loadingView;
	private View layout_orderDetail;
	private View img_arrow; 
	/**
	 * Overwritten in initViews by the "id" extra; getStringExtra gives null when that extra is
	 * absent, and that null is then what the request sends.
	 */
	private String illegalRecordID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_illegal_detail);
		initViews();
		// initViews must run first: it reads the record id and creates the helper and dialog that
		// getData hands to the request.
		getData();
	}

	private void initViews() {
		illegalRecordID = getIntent().getStringExtra("id");
		
		loadingView = new LoadingDialog(this);
		helper = new LoadingHelper(this, findViewById(R.id.loading_container));
		helper.setOnRefreshListener(this);

		topTitleView = (TextView) findViewById(R.id.top_title_title);
		findViewById(R.id.top_title_back).setOnClickListener(this);
		findViewById(R.id.btn_callservice).setOnClickListener(this);
		topTitleView.setText(R.string.title_peccancy_detail);

		view_IllegalInfo = (ViewOrderItem) findViewById(R.id.view_IllegalInfo);
		tv_placeView = (TextView) findViewById(R.id.tv_illegal_place);
		tv_placeName = (TextView) findViewById(R.id.tv_illegal_place_name);
		tv_timeName = (TextView) findViewById(R.id.tv_illegal_time_name);
		tv_timeView = (TextView) findViewById(R.id.tv_illegal_time);
		tv_actionView = (TextView) findViewById(R.id.tv_illegal_action);
		tv_actionName = (TextView) findViewById(R.id.tv_illegal_action_name);
		tv_handleMethodView = (TextView) findViewById(R.id.tv_illegal_handlemethod);
		line_handleMethod = findViewById(R.id.line_handlemethod);
		tv_takeCarTime = (TextView) findViewById(R.id.tv_takecar_time);
		tv_takeCarStation = (TextView) findViewById(R.id.tv_takecar_station);
		tv_returnCarTime = (TextView) findViewById(R.id.tv_returncar_time);
		tv_returnCarStation = (TextView) findViewById(R.id.tv_returncar_station);
		
		findViewById(R.id.layout_order).setOnClickListener(this);
		layout_orderDetail = findViewById(R.id.layout_orderdetail);
		img_arrow = findViewById(R.id.img_arrow);
	}

	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("illegalRecordID", illegalRecordID);

		HttpRequestManager.postRequest(helper, URLConstant.WEIZHANG_DETAIL,
				params, new NetworkCallBack<IllegalRecordItemEntity>(
						IllegalRecordItemEntity.class) {

					@Override
					public void doSuccess(IllegalRecordItemEntity resultObj) {
						// The helper is hidden before setData, so the views are filled after the
						// loading container is dismissed.
						helper.hide();
						setData(resultObj.getIllegalRecord());
					}

					@Override
					public void doFailure(int errorType, String errMsg) {
						helper.hide();
						DialogToastUtils
								.showToast(Act_PeccancyDetail.this, errMsg);
					}

					@Override
					public Dialog getDialog() {
						return loadingView;
					}
				});
	}

	/**
	 * A null order leaves the four pick-up and return views with whatever the layout gives them.
	 */
	private void setOrderData(OrderEntity orderEntity) {
		if (orderEntity != null) {
			tv_takeCarTime.setText(orderEntity.getUseTime());
			tv_takeCarStation.setText(orderEntity.getPickUpRentalStationName());
			tv_returnCarTime.setText(orderEntity.getEndTime());
			tv_returnCarStation.setText(orderEntity.getReturnRentalName());
		}
	}
	
	/**
	 * A null item changes no view. These three locals hold resource ids, which getColor turns into
	 * colours. A handled record shows its labels in colorGrayHandle and its values in colorGray. An
	 * unhandled one shows its labels in colorGray and its values in colorBlack.
	 */
	protected void setData(IllegalRecordItem item) {
		int colorBlack = R.color.black;
		int colorGray  = R.color.gray_new_version2;
		int colorGrayHandle = R.color.gray_handle;
		
		if (item != null) {
			view_IllegalInfo.bindData(true, item);
			// Handled records hide both the divider and the handling-method text, and unhandled
			// ones show both. The text is set either way.
			line_handleMethod.setVisibility(item.isHandled() ? View.GONE : View.VISIBLE);
			tv_handleMethodView.setVisibility(!item.isHandled() ? View.VISIBLE : View.GONE);
			tv_handleMethodView.setText(item.getHandleText());

			tv_placeView.setText(item.getIllegalPlace());
			tv_timeView.setText(item.getIllegalTime());
			tv_actionView.setText(item.getIllegalReason());
			
			tv_actionName.setTextColor(getResources().getColor(item.isHandled() ? colorGrayHandle : colorGray));
			tv_actionView.setTextColor(getResources().getColor(item.isHandled() ? colorGray : colorBlack));
			tv_placeName.setTextColor(getResources().getColor(item.isHandled() ? colorGrayHandle : colorGray));
			tv_placeView.setTextColor(getResources().getColor(item.isHandled() ? colorGray : colorBlack));
			// Same mapping as the lines above with the condition negated: unhandled gives
			// colorGray and colorBlack, and handled gives colorGrayHandle and colorGray.
			tv_timeName.setTextColor(getResources().getColor(!item.isHandled() ? colorGray : colorGrayHandle));
			tv_timeView.setTextColor(getResources().getColor(!item.isHandled() ? colorBlack : colorGray));
			
			setOrderData(item.getOrder());
		}

	}
	
	@TargetApi(23)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		case R.id.btn_callservice:
			CommonUtils.callCustomerServicePhone(this);
			break;
		case R.id.layout_order:
			// isShown is true only when the panel and all its ancestors are visible. Because the
			// visibility changes only at the end of the animation, a second tap within 500 ms
			// picks the same direction again.
			if (layout_orderDetail.isShown()) {
				closeOrderDetail();
			} else {
				openOrderDetail();
			}
			break;
			
		}
	}
	
	private void openOrderDetail() {
		// Clearing first stops any running rotation so the new one starts cleanly from 0°.
		// setFillAfter keeps the arrow turned 180° for as long as the panel is open.
		img_arrow.clearAnimation();
		
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel appears only once the rotation ends, 500 ms after the tap.
				layout_orderDetail.setVisibility(View.VISIBLE);
			}
		});
		img_arrow.startAnimation(rotateAnimation);
	}
	
	private void closeOrderDetail() {
		img_arrow.clearAnimation();
		
		// Rotates from 180° back to 0°, the reverse of the filled-after end state left by
		// openOrderDetail.
		RotateAnimation rotateAnimation = new RotateAnimation(180f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE removes the panel from layout, so the content below moves up once the arrow
				// is back at 0°.
				layout_orderDetail.setVisibility(View.GONE);
			}
		});
		img_arrow.startAnimation(rotateAnimation);
	}

	
	/**
	 * Retry from the loading container reposts the request with the same record id.
	 */
	@Override
	public void onRefresh() {
		getData();
	}
}
