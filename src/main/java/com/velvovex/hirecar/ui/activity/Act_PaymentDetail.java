/*
 * Shows the details of one payment, whose id comes from the intent, and lets the user pay it if it
 * is still unpaid. initView builds the views and sets up the pay popup with the Alipay and WeChat
 * URLs and a check URL. initData then gives the popup its request parameters and calls getData,
 * which posts the user and payment ids and passes the returned order to bindData. A paid payment
 * shows its pay time and hides the pay bar; an unpaid one shows a highlighted amount and a pay
 * button that opens the popup. The popup is given this activity's entity class and an isPay() test
 * to judge success, and a successful payment closes the screen.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.PaymentListEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.util.HashMap;

/**
 * 账单详情
 * 
 */
public class Act_PaymentDetail extends BaseActivity
        implements View.OnClickListener, LoadingHelper.LoadingListener,
        PayPopupWindow.OnPayFinishListener<PaymentListEntity.PaymentEntity> {
    /**
     * Intent extra key holding the payment id; initData finishes the activity when the value is
     * empty.
     */
    public static String KEY_PAYMENT_ID = "key_payment_id";
    private TextView tv_title;
    private TextView tv_createTime, tv_status, tv_type, tv_amount, tv_reason,
            tv_payTime, tv_payAmount;
    /**
     * bindData shows or hides these rows depending on the reason text and the paid state.
     */
    private View layout_payReason, layout_payTime, layout_pay;
    private String paymentID;
    private PayPopupWindow mPayDialog;
    private LoadingHelper helper;
    /**
     * Returned from getDialog so it can be shown while the detail request runs.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paymentdetail);
        initView();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.top_title_title);
        tv_title.setText(R.string.title_payment_detail);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        mLoadingDialog = new LoadingDialog(this);
        tv_createTime = (TextView) findViewById(R.id.tv_time);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_payTime = (TextView) findViewById(R.id.tv_pay_time);
        layout_payReason = findViewById(R.id.layout_reason);
        layout_payTime = findViewById(R.id.layout_pay_time);

        tv_payAmount = (TextView) findViewById(R.id.tv_pay_amount);
        layout_pay = findViewById(R.id.layout_pay);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        mPayDialog = new PayPopupWindow(this);
        mPayDialog.setAliPayURL(URLConstant.PAYMENT_ALI);
        // The check URL is the same PAYMENT_DETAIL endpoint that getData posts to, so both
        // responses are parsed into PaymentEntity.
        mPayDialog
                .setCheckPaySuccessUrl(URLConstant.PAYMENT_DETAIL);
        mPayDialog
                .setWechatPayUrl(URLConstant.PAYMENT_WECHAT);
        mPayDialog.setListener(this);
        mPayDialog.setPaySuccessStr(
                getString(R.string.toast_payment_success));
        mPayDialog.setPayFailStr(getString(R.string.toast_payment_fail));
    }

    private void initData() {
        paymentID = getIntent().getStringExtra(KEY_PAYMENT_ID);
        if (TextUtils.isEmpty(paymentID)) {
            finish();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", AccountManager.getInstance().getUserId());
        // The pay request sends the payment id under the key orderID, while the check request
        // below sends it as paymentID.
        params.put("orderID", paymentID);
        mPayDialog.setRequestParams(params);
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("userID", AccountManager.getInstance().getUserId());
        params1.put("paymentID", paymentID);
        mPayDialog.setPayCheckRequestParams(params1);
        getData();
    }

    private void bindData(PaymentListEntity.PaymentEntity data) {
        // With null data the views keep their layout defaults.
        if (data != null) {
            tv_createTime.setText(data.getCreateTime());
            SpannableStringBuilder span = new SpannableStringBuilder(
                    data.getPaymentStatusString(this));
            // The whole status text is grey when paid and dark red when unpaid.
            span.setSpan(new ForegroundColorSpan(getResources().getColor(
                    data.isPay() ? R.color.gray_new_version2
                            : R.color.red_drak_version2)),
                    0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_status.setText(span);
            tv_type.setText(data.getPaymentType());
            tv_amount.setText(data.getPaymentAmountString());
            // The reason row is hidden when the reason is null or empty.
            if (TextUtils.isEmpty(data.getPaymentReason())) {
                layout_payReason.setVisibility(View.GONE);
            } else {
                tv_reason.setText(data.getPaymentReason());
                layout_payReason.setVisibility(View.VISIBLE);
            }
            if (data.isPay()) {
                tv_payTime.setText(data.getPaymentTime());
                layout_payTime.setVisibility(View.VISIBLE);
                // INVISIBLE, unlike GONE, keeps the pay bar's space in the layout.
                layout_pay.setVisibility(View.INVISIBLE);
            } else {
                layout_payTime.setVisibility(View.GONE);
                String amount = data.getPaymentAmount();
                SpannableStringBuilder span1 = new SpannableStringBuilder(
                        getString(R.string.payment_amount_buttom, amount));
                // Finds the amount inside the formatted sentence so only the amount is styled. If
                // the sentence is "Total 25.00" and the amount is "25.00", start is 6 and the
                // spans cover 6 to 11; if the amount is not found, the first amount.length()
                // characters are styled.
                int start = span1.toString().indexOf(amount);
                if (start == -1) {
                    start = 0;
                }
                span1.setSpan(new ForegroundColorSpan(
                        getResources().getColor(R.color.orange_undeal)), start,
                        amount.length() + start,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The 23sp dimension is read as pixels, and AbsoluteSizeSpan without the dip flag
                // takes it as pixels.
                span1.setSpan(new AbsoluteSizeSpan(getResources()
                        .getDimensionPixelSize(
                                R.dimen.more_large_text_size_23sp)),
                        start, amount.length() + start,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_payAmount.setText(span1);
                layout_pay.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("paymentID", paymentID);
        HttpRequestManager.postRequest(helper,URLConstant.PAYMENT_DETAIL, params,
                new NetworkCallBack<PaymentListEntity.PaymentEntity>(PaymentListEntity.PaymentEntity.class) {
                    
                    @Override
                    public void doSuccess(PaymentListEntity.PaymentEntity entity) {
                        // The response wraps the payment order, which getPaymentOrder unwraps for
                        // display.
                        bindData(entity.getPaymentOrder());
                        helper.hide();
                    }
                    
                    @Override
                    public void doFailure(int errorType, String msg) {
                        DialogToastUtils.showToast(Act_PaymentDetail.this, msg);
                        helper.hide();
                    }

                    @Override
                    public Dialog getDialog() {
                        return mLoadingDialog;
                    }
                });
    }

    @Override
    public void onRefresh() {
        // The loading helper's retry repeats the detail request.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pay:
            mPayDialog.showPayDialog();
            break;
        case R.id.top_title_back:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onPaySuccess() {
        // Closes the screen after the pay popup reports success.
        finish();
    }

    @Override
    public boolean isPaySuccess(PaymentListEntity.PaymentEntity entity) {
        // Payment counts as successful when the checked order reports isPay().
        return entity.getPaymentOrder().isPay();
    }

    @Override
    public Class getEntityClass() {
        return PaymentListEntity.PaymentEntity.class;
    }

}
