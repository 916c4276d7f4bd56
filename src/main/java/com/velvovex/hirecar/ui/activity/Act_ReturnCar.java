/*
 * Ends a rental for the order whose ID arrives as the order_id extra, then sends the user to that
 * order's detail screen. A missing ID closes the screen right away. The return button posts the
 * end-order request, and only its success path opens Act_MyTourDetail, sets RESULT_OK and
 * finishes. Four status images are kept square by resizing them whenever window focus changes.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.OrderItemEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.util.HashMap;

public class Act_ReturnCar extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private LoadingDialog mLoadingDialog;
    private View img_returnCar1;
    private View img_returnCar2;
    private View img_returnCar3;
    private View img_returnCar4;
    /**
     * Set from the intent in initData and used for both the end-order request and the detail
     * screen.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_return_car);
        mLoadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading_return_car));
        findViewById(R.id.btn_returncar).setOnClickListener(this);
        img_returnCar1 = findViewById(R.id.img_returncar1);
        img_returnCar2 = findViewById(R.id.img_returncar2);
        img_returnCar3 = findViewById(R.id.img_returncar3);
        img_returnCar4 = findViewById(R.id.img_returncar4);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.top_title_title);
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //初始化车辆状态图片的高度，使其与宽度相同
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_returnCar1.getLayoutParams();
        // Measured widths are only meaningful after layout has run, so the resizing happens on
        // focus change, whether focus is gained or lost. Each cast requires the image's parent to
        // be a LinearLayout, and the same height-equals-width step repeats for all four images.
        lp.height = img_returnCar1.getMeasuredWidth();
        img_returnCar1.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) img_returnCar2.getLayoutParams();
        lp.height = img_returnCar2.getMeasuredWidth();
        img_returnCar2.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) img_returnCar3.getLayoutParams();
        lp.height = img_returnCar3.getMeasuredWidth();
        img_returnCar3.setLayoutParams(lp);

        lp = (LinearLayout.LayoutParams) img_returnCar4.getLayoutParams();
        lp.height = img_returnCar4.getMeasuredWidth();
        img_returnCar4.setLayoutParams(lp);
        super.onWindowFocusChanged(hasFocus);
    }

    private void initData() {
        orderId = getIntent().getStringExtra("order_id");
        tv_title.setText(R.string.title_return_car);
        if (TextUtils.isEmpty(orderId)) {
            //订单ID为空，关闭
            finish();
        }
    }

    //还车
    private void endRentalOrder() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("orderID", orderId);

        // On failure the server message is shown and the screen stays open, so the user can press
        // return again.
        HttpRequestManager.postRequest(URLConstant.ORDER_END_ORDER, params, new NetworkCallBack<OrderItemEntity>(OrderItemEntity.class) {
            @Override
            public void doSuccess(OrderItemEntity order) {
                DialogToastUtils.showToast(Act_ReturnCar.this, R.string.toast_return_car_success);
                jumpToPayOrder();
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_ReturnCar.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return mLoadingDialog;
            }
        });
    }

    private void jumpToPayOrder() {
        Intent intent = new Intent(this, Act_MyTourDetail.class);
        // Passes the ID under the same order_id key this screen reads, together with a key_no_pay
        // flag set to true.
        intent.putExtra("order_id", orderId);
        intent.putExtra("key_no_pay", true);
        startActivity(intent);
        // The result is set before finish so the calling screen receives RESULT_OK. The detail
        // screen is started first, so it takes this screen's place.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_back://返回
                finish();
                break;
            case R.id.btn_returncar://还车
                endRentalOrder();
                break;
        }
    }
}
