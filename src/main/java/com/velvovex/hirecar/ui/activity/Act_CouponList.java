/*
 * Shows the user's coupons as a paged, pull-to-refresh list in one of two roles. By default it is
 * a browse screen that switches between usable and unusable coupons. When started with the
 * "isSelectMode" extra it becomes a picker that returns the chosen coupon as the activity result.
 * Refresh and load-more callbacks from the swipe list go through the listener at the end, which
 * sets page and calls getData. getData picks its endpoint from tag and appends results to the
 * adapter. A code box at the top redeems a coupon and refreshes the list on success.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.CouponListAdapter;
import com.velvovex.hirecar.bean.CouponItem;
import com.velvovex.hirecar.bean.CouponListEntity;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.view.SwipeRefreshListView;

import java.util.HashMap;

/**
 * 优惠券列表页面;
 */
public class Act_CouponList extends BaseActivity implements View.OnClickListener, LoadingHelper.LoadingListener {

    private CouponListAdapter adapter;
    private SwipeRefreshListView swipeRefreshListView;
    /**
     * One-based page counter shared by the listener and getData: refresh resets it to 1, load-more
     * increments it before the request, and a failed load past page 1 steps it back so the same
     * page is asked for again.
     */
    private int page = 1;
    private ListView listView;
    private TextView topTitleView;
    private TextView topRightView;

    private View exchangeView;

    private EditText codeView;
    private LoadingDialog mLoadingDialog;
    private LoadingHelper helper;
    private CouponItem mCoupon;

    public static final String KEY_ORDER_ID = "key_order_id";
    public static final String KEY_HAS_AVAILABLE_COUPON = "key_has_avalable_coupon";

    // 我的优惠券页面，看可用还是不可用
    private final int TAG_USABLE_MODE = 1;
    private final int TAG_UNUSABLE_MODE = 2;
    // 优惠券选择页面
    private final int TAG_SELECT_MODE = 3;
    /**
     * Decides the endpoint, the top-right label and the end-of-list text; select mode is fixed for
     * the screen's life, while the browse modes flip between 1 and 2 on the top-right click.
     */
    private int tag = TAG_USABLE_MODE;
    /**
     * Stays "" when no coupon was passed in.
     */
    private String mCouponId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_couponlist);
        initViews();
        initData();
    }

    private void setExchangeViewVisible(boolean visible) {
        findViewById(R.id.layout_exchange).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        swipeRefreshListView.refresh();
    }

    private void initViews() {
        // A missing extra counts as false, so the screen defaults to the usable-coupon list.
        tag = getIntent().getBooleanExtra("isSelectMode", false) ? TAG_SELECT_MODE : TAG_USABLE_MODE;
        mCoupon = (CouponItem) getIntent().getSerializableExtra("coupon");
        if (mCoupon != null) {
            mCouponId = mCoupon.getCouponID();
        }

        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        mLoadingDialog = new LoadingDialog(this, getString(R.string.dialog_loading_exchange));
        topTitleView = (TextView) findViewById(R.id.top_title_title);

        // The redeem row is shown only outside select mode.
        setExchangeViewVisible(tag != TAG_SELECT_MODE);
        findViewById(R.id.top_title_back).setOnClickListener(this);
        topTitleView.setText(R.string.title_coupon);
        codeView = (EditText) findViewById(R.id.coupon_exchange_code);
        // Rejects a whole insertion if any of its characters is not an ASCII letter or digit,
        // while returning null keeps the input as typed; pasting "AB-12" inserts nothing, pasting
        // "AB12" inserts all four.
        codeView.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String match = "[0-9A-Za-z]";
                String s = null;
                for (int i = start; i < end; i++)
                    if (("" + source.charAt(i)).matches(match))
                        s = null;
                    else
                        return "";
                return s;

            }
        } });
        // exchangeView is assigned a few lines below; this is fine because the text only changes
        // after initViews returns.
        codeView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redeem is enabled from six characters up, so clearing the box after a redeem
                // disables it again.
                exchangeView.setEnabled(s.toString().length() >= 6);
            }
        });
        exchangeView = findViewById(R.id.coupon_exchange);
        exchangeView.setOnClickListener(this);

        swipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.refresh_list);
        // 监听是否下拉或上拉的回调函数
        swipeRefreshListView.setOnScrollChangeListener(listener);
        listView = swipeRefreshListView.getListView();
        adapter = new CouponListAdapter(this, tag == TAG_SELECT_MODE ? true : false, mCoupon);
        // A throwaway header before setAdapter makes ListView wrap the adapter so headers and
        // footers can still be added or removed later; the dummy is taken out right away.
        View v = new View(this);
        listView.addHeaderView(v);
        listView.setAdapter(adapter);
        listView.removeHeaderView(v);

        topRightView = (TextView) findViewById(R.id.top_title_right);
        topRightView.setVisibility(View.VISIBLE);
        topRightView.setOnClickListener(this);
        updateTopRightView();
    }

    /**
     * In select mode the label offers not using a coupon, in gray, only when the first loaded
     * coupon is valid for the order; otherwise select mode gets an empty label. The browse modes
     * offer a switch to the other list. It runs again after each successful load, since the
     * select-mode label depends on the adapter's contents.
     */
    private void updateTopRightView() {
        int color = R.color.black;
        String topRightStr;
        if (adapter != null && !adapter.isEmpty() && adapter.getItem(0).isValidForOrder() && tag == TAG_SELECT_MODE) {
            topRightStr = getString(R.string.order_calculate_dont_use_coupon);
            color = R.color.gray_new_version2;
        } else if (tag == TAG_USABLE_MODE) {
            topRightStr = getString(R.string.coupon_get_unusable);
        } else if (tag == TAG_UNUSABLE_MODE) {
            topRightStr = getString(R.string.coupon_get_usable);
        } else {
            topRightStr = "";
        }

        SpannableStringBuilder span = new SpannableStringBuilder(topRightStr);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.title_listitem_vice_13sp)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        topRightView.setText(span);
    }

    /**
     * Sends userID, the order ID when the intent carries one, and page as a string. Select mode
     * uses COUPON_LIST, usable mode COUPON_USABLE_LIST and unusable mode COUPON_UNUSABLE_LIST.
     */
    protected void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserInfo().getUserID());
        String orderId = getIntent().getStringExtra(KEY_ORDER_ID);
        if (!TextUtils.isEmpty(orderId)) {
            params.put("orderID", orderId);
        }
        params.put("page", page + "");

        HttpRequestManager.postRequest(helper, tag == TAG_SELECT_MODE ? URLConstant.COUPON_LIST : tag == TAG_USABLE_MODE ? URLConstant.COUPON_USABLE_LIST : URLConstant.COUPON_UNUSABLE_LIST,
                params, new NetworkCallBack<CouponListEntity>(CouponListEntity.class) {

                    @Override
                    public void doSuccess(CouponListEntity entity) {
                        // Items are appended; clearing on refresh is done by the listener before
                        // the request.
                        if (!entity.getCouponItemList().isEmpty()) {
                            adapter.addItems(entity.getCouponItemList());
                        }

                        updateTopRightView();
                        int noMoreStrID;
                        // An empty adapter gets the "no coupons at all" text, a filled one the "no
                        // more" footer text, each in its usable or unusable wording.
                        if (adapter.isEmpty()) {
                            noMoreStrID = tag == TAG_USABLE_MODE || tag == TAG_SELECT_MODE ? R.string.no_more_usable_coupon : R.string.no_more_unusable_coupon;
                        } else {
                            noMoreStrID = tag == TAG_USABLE_MODE || tag == TAG_SELECT_MODE ? R.string.coupon_no_more_usable : R.string.coupon_no_more_unusable;
                        }

                        // Loading stops once the last page is reached: with page 3 and pageCount 3
                        // the first argument is true.
                        swipeRefreshListView.onRefreshFinish(page >= entity.getPageCount(), getString(noMoreStrID));
                        helper.hide();
                    }

                    @Override
                    public void doFailure(int errorType, String msg) {
                        DialogToastUtils.showToast(Act_CouponList.this, msg);
                        swipeRefreshListView.onRefreshFinish();
                        // A failed next page is asked for again on the next load.
                        if (page > 1) {
                            page--;
                        }
                        helper.hide();
                    }

                    @Override
                    public Dialog getDialog() {
                        // List loads return no dialog, unlike exchangeCoupon, which returns
                        // mLoadingDialog.
                        return null;
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.top_title_back:
            finish();
            break;
        case R.id.top_title_right:
            if (tag == TAG_SELECT_MODE) {
                // Clearing the selection before returning sends back a null coupon, meaning no
                // coupon is used.
                adapter.setSelectedCoupon(null);
                setActivityResult();
                finish();
            } else {
                // The label is not updated here; it changes once the new list loads successfully.
                tag = tag == TAG_USABLE_MODE ? TAG_UNUSABLE_MODE : TAG_USABLE_MODE;
                swipeRefreshListView.refresh();
            }
            break;
        case R.id.coupon_exchange:
            exchangeCoupon();
            break;
        default:
            break;
        }
    }

    /**
     * The result carries the adapter's current selection, which may be null, and always sets
     * KEY_HAS_AVAILABLE_COUPON to true.
     */
    private void setActivityResult() {
        Intent intent = new Intent();
        intent.putExtra("coupon", adapter.getSelectedCoupon());
        intent.putExtra(KEY_HAS_AVAILABLE_COUPON, true);
        setResult(Activity.RESULT_OK, intent);
    }

    private void exchangeCoupon() {
        String code = codeView.getText().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserInfo().getUserID());
        params.put("code", code);

        // On success the code box is cleared and the list reloaded in the current mode; failures
        // only show the server message.
        HttpRequestManager.postRequest(URLConstant.COUPON_DRAW, params, new NetworkCallBack<BaseEntity>(BaseEntity.class) {
            @Override
            public void doSuccess(BaseEntity entity) {
                DialogToastUtils.showToast(Act_CouponList.this, R.string.toast_exchage_code_success);
                codeView.setText("");
                swipeRefreshListView.refresh();
            }

            @Override
            public void doFailure(int errorType, String msg) {
                DialogToastUtils.showToast(Act_CouponList.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return mLoadingDialog;
            }
        });
    };

    /**
     * Called by the LoadingHelper's retry and starts a full reload from page 1.
     */
    @Override
    public void onRefresh() {
        swipeRefreshListView.refresh();
    }

    /**
     * As a field initializer this exists before onCreate runs, so initViews can register it.
     */
    private SwipeRefreshListView.onScrollChangeListener listener = new SwipeRefreshListView.onScrollChangeListener() {
        @Override
        public void onRefreshData() {
            page = 1;
            adapter.clearData();
            getData();
        }

        @Override
        public void onLoadMoreData() {
            page++;
            getData();
        }
    };

}
