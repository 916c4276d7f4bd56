/*
 * Shows the account balance and the recharge amounts on offer, then creates a recharge order and
 * hands payment to a PayPopupWindow. Data is fetched again in onStart and bound by bindData, which
 * refills the grid adapter. The adapter's selection drives updateRechargeActivity, which rewrites
 * the promotion text and enables or disables the recharge button. Pressing recharge requires the
 * agreement toggle and posts the chosen amount. On success it gives the popup its payment and
 * polling parameters before showing it, and the popup reports back through the OnPayFinishListener
 * methods.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.RechargeAdapter;
import com.velvovex.hirecar.bean.RechargeEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonUtils;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.util.HashMap;

public class Act_Recharge extends BaseActivity implements View.OnClickListener, PayPopupWindow.OnPayFinishListener<RechargeEntity> {

    private TextView tv_title;
    private LoadingDialog mLoadingDialog;
    private PayPopupWindow mPayDialog;
    private TextView tv_balance;
    private TextView tv_activity;
    private GridView mGridView;
    private RechargeAdapter mAdapter;
    private View btn_recharge;
    private RadioButton checkBtn;
    private TextView tv_rechargeProtocol;

    /**
     * Last entity returned by the info request. The no-selection branch of updateRechargeActivity
     * reads its activity text, so bindData must have run before that branch is reached.
     */
    private RechargeEntity mRechargeEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rechage);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the balance and options reload whenever
        // the screen becomes visible again, for example after returning from the protocol web
        // page.
        getRechargeInfo();
    }

    private void bindData(RechargeEntity entity) {
        mRechargeEntity = entity;
        //清空数据
        mAdapter.clearData();

        //设置余额文字，解析失败时显示0
        try {
            // Any exception while parsing, including a null or non-numeric balance, falls back to
            // showing 0.0 formatted the same way.
            tv_balance.setText(getString(R.string.recharge_balance, CommonUtils.moneyformat(Double.parseDouble(entity.getBalance()))));
        } catch (Exception e) {
            tv_balance.setText(getString(R.string.recharge_balance, CommonUtils.moneyformat(0.0)));
        }
        mAdapter.addItems(entity.getRechargeAmountList());

        // Runs after the items are added, so the text and button state match whatever selection
        // the adapter holds after the refill.
        updateRechargeActivity(mAdapter.getSelectedItem());
    }

    @Override
    public void onClick(View v) {
        hideSystemKeyBoard(v);
        switch (v.getId()) {
            case R.id.top_title_back://返回按钮
                finish();
                break;
            case R.id.btn_recharge://充值按钮
                checkRecharge();
                break;
            case R.id.checkbotton://选择按钮
                // Toggles the view's selected flag rather than the RadioButton checked state, and
                // checkRecharge reads this selected flag.
                v.setSelected(!v.isSelected());
                break;
        }
    }

    private void checkRecharge() {
        if (!checkBtn.isSelected()) {
            DialogToastUtils.showToast(this, R.string.recharge_warn_agree_protocol);
            return;
        }
        // The recharge button is enabled only when updateRechargeActivity found a selected item,
        // so getSelectedItem is expected to be non-null here.
        recharge(mAdapter.getSelectedItem().getRechargeAmount());
    }

    //充值
    private void recharge(String amount) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("amount", amount);
        HttpRequestManager.postRequest(URLConstant.RECHARGE_ORDER_NEW, params, new NetworkCallBack<RechargeEntity>(RechargeEntity.class) {
            @Override
            public void doSuccess(RechargeEntity entity) {
                //创建支付订单的参数
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userID", AccountManager.getInstance().getUserId());
                // The payment request carries the new order ID under orderID, while the polling
                // request below carries the same ID under rechargeOrderID.
                params.put("orderID", entity.getRechargeOrderID());
                mPayDialog.setRequestParams(params);

                //创建轮询支付结果的参数
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("userID", AccountManager.getInstance().getUserId());
                params1.put("rechargeOrderID", entity.getRechargeOrderID());
                mPayDialog.setPayCheckRequestParams(params1);

                mPayDialog.showPayDialog();
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_Recharge.this, msg);
            }

            @Override
            public Dialog getDialog() {
                mLoadingDialog.setMsgText(getString(R.string.dialog_loading_default));
                return mLoadingDialog;
            }
        });
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(this);

        // The popup is set up once here with the Alipay, WeChat and result-check URLs, the
        // listener and the result messages. For each order only the request parameters change, in
        // recharge.
        mPayDialog = new PayPopupWindow(this);
        mPayDialog.setAliPayURL(URLConstant.RECHARGE_ALI);
        mPayDialog.setCheckPaySuccessUrl(URLConstant.RECHARGE_CHECK);
        mPayDialog.setWechatPayUrl(URLConstant.RECHARGE_WECHAT);
        mPayDialog.setListener(this);
        mPayDialog.setPaySuccessStr(getString(R.string.toast_recharge_success));
        mPayDialog.setPayFailStr(getString(R.string.toast_recharge_fail));

        tv_title = (TextView) this.findViewById(R.id.top_title_title);
        tv_title.setText(R.string.title_recharge);
        this.findViewById(R.id.top_title_back).setOnClickListener(this);

        //余额
        tv_balance = (TextView) findViewById(R.id.tv_recharge_balance);
        //充值活动说明
        tv_activity = (TextView) findViewById(R.id.tv_recharge_activity);
        //充值选项
        mGridView = (GridView) findViewById(R.id.gridview_recharge);
        //充值协议
        tv_rechargeProtocol = (TextView) findViewById(R.id.tv_recharge_protocol);
        mAdapter = new RechargeAdapter(this);
        mGridView.setAdapter(mAdapter);

        //充值按钮
        btn_recharge = this.findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        //同意充值协议
        checkBtn = (RadioButton) this.findViewById(R.id.checkbotton);
        // The agreement starts out accepted, so recharge works without touching the toggle.
        checkBtn.setSelected(true);
        checkBtn.setOnClickListener(this);

        // Characters 7 to 12 of the recharge_protocol string become a blue link that opens the
        // protocol page in Act_Web. The string must be at least 13 characters long, or setSpan
        // throws IndexOutOfBoundsException.
        SpannableStringBuilder span = new SpannableStringBuilder(getString(R.string.recharge_protocol));
        span.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.blue_login));
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Act_Recharge.this, Act_Web.class);
                intent.putExtra("key_url", URLConstant.SERVER_RECHARGE_PROTOCOL);
                startActivity(intent);
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv_rechargeProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tv_rechargeProtocol.setText(span);

        //点击选项
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection changes first so that updateRechargeActivity sees the newly tapped
                // item.
                mAdapter.setIndexSelected(position);
                updateRechargeActivity(mAdapter.getSelectedItem());
            }
        });
    }

    //获取余额和充值选项
    private void getRechargeInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        HttpRequestManager.postRequest(URLConstant.RECHARGE_INFO, params, new NetworkCallBack<RechargeEntity>(RechargeEntity.class) {
            @Override
            public void doSuccess(RechargeEntity entity) {
                bindData(entity);
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_Recharge.this, msg);
            }

            @Override
            public Dialog getDialog() {
                mLoadingDialog.setMsgText(getString(R.string.dialog_loading_default));
                return mLoadingDialog;
            }
        });
    }

    private void updateRechargeActivity(RechargeEntity.RechargeItemEntity data) {
        // Both a non-null item and the adapter's own selection flag are required. Otherwise the
        // generic activity text is shown and the recharge button is disabled.
        if (data != null && mAdapter.isSelected()) {
            String amount = data.getRechargeAmount();
            SpannableStringBuilder ssb = null;
            // A non-zero bonus switches to the promotion template, filled with the amount paid and
            // the total after recharge.
            if (data.getTotalAddAmount() != 0) {
                ssb = new SpannableStringBuilder(getString(R.string.recharge_activity, amount, data.getAfterRechargeTotalAmount()));

                // Enlarges the text from just after the first marker character up to, but not
                // including, the last character. If the marker is missing, nothing is enlarged in
                // this step.
                int index = ssb.toString().indexOf("得");
                if (index != -1) {
                    ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.large_text_size_20sp)), index + 1, ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                ssb = new SpannableStringBuilder(getString(R.string.recharge_no_activity, amount));
            }
            // Assumes the amount starts at the second character in both templates. For amount
            // "100" the span covers indices 1 to 3, because the end index 4 is exclusive.
            ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.large_text_size_20sp)), 1, amount.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_activity.setText(ssb);
            btn_recharge.setEnabled(true);
        } else {
            // Shows the server's activity description when mRechargeEntity reports one, otherwise
            // the default resource text.
            tv_activity.setText(mRechargeEntity.hasActivity() ? mRechargeEntity.getRechargeActivity() : getString(R.string.recharge_activity_default));
            btn_recharge.setEnabled(false);
        }
    }

    @Override
    public void onPaySuccess() {
        // Index -1 clears the selection, and passing null sends updateRechargeActivity to its
        // no-selection branch. The button stays disabled until the user picks an amount again.
        mAdapter.setIndexSelected(-1);
        updateRechargeActivity(null);
    }

    @Override
    public boolean isPaySuccess(RechargeEntity entity) {
        // Decides whether a polled RechargeEntity means the recharge has completed.
        return entity.isRechargeSuccess();
    }

    @Override
    public Class getEntityClass() {
        // Matches the RechargeEntity type parameter of the listener, which is the type
        // isPaySuccess receives.
        return RechargeEntity.class;
    }
}
