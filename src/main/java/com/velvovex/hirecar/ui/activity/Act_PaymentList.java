/*
 * Shows the signed-in user's payments as a paged list with pull-to-refresh and load-more, and
 * opens the detail screen for a tapped payment. Each onStart asks the swipe list to refresh. Its
 * onRefreshData callback resets page to 1, empties the adapter and posts the request, while
 * onLoadMoreData advances page and posts again. The callbacks append the results, toggle the
 * empty-state layout and tell the list whether the last page was reached. On failure they roll
 * page back, so the page field ties the listener, the request and the callbacks together.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.OrderItemAdapter;
import com.velvovex.hirecar.bean.PaymentListEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.view.SwipeRefreshListView;
import com.velvovex.hirecar.view.ViewOrderItem;

import java.util.HashMap;

public class Act_PaymentList extends BaseActivity implements
        View.OnClickListener, LoadingHelper.LoadingListener {
    private TextView tv_title;
    private ListView listView;
    private OrderItemAdapter adapter;
    private SwipeRefreshListView mSwipeRefreshListView;
    /**
     * 1-based page number sent as "page". It is set before each getData call and read again in the
     * callbacks to compare with the server's page count.
     */
    private int page = 1;
    private LoadingHelper helper;
    private View layout_noPayment;

    private LoadingDialog mLoadingDialog;

    /**
     * Refresh empties the adapter before fetching so page 1 is not appended to old rows; load-more
     * only bumps page and relies on doFailure to step it back.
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
            ++page;
            getData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paymentlist);

        tv_title = (TextView) findViewById(R.id.top_title_title);
        tv_title.setText(R.string.title_payment_list);

        findViewById(R.id.top_title_back).setOnClickListener(this);

        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);

        mLoadingDialog = new LoadingDialog(this);
        mSwipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.refresh_list);
        mSwipeRefreshListView.setOnScrollChangeListener(listener);

        listView = mSwipeRefreshListView.getListView();
        // The empty header shifts every row position by one, which is why the click handler
        // subtracts one before asking the adapter.
        listView.addHeaderView(new View(this));

        adapter = new OrderItemAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view, int position, long id) {
                // position is offset by the list header
                ViewOrderItem.IBindData data = adapter.getItem(position - 1);
                // Only payment entities open the detail screen, passing their payment order id;
                // any other bound item is ignored.
                if (data != null && data instanceof PaymentListEntity.PaymentEntity) {
                    Intent intent = new Intent(Act_PaymentList.this,
                            Act_PaymentDetail.class);
                    intent.putExtra(Act_PaymentDetail.KEY_PAYMENT_ID,
                            ((PaymentListEntity.PaymentEntity) data).getPaymentOrderId());
                    Act_PaymentList.this.startActivity(intent);
                }
            }
        });

        layout_noPayment = findViewById(R.id.layout_no_payment);
    }

    /**
     * Reloading in onStart rather than onCreate makes the list start again from page 1 each time
     * the screen becomes visible, including on return from the detail screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    private void initData() {
        mSwipeRefreshListView.refresh();
    }

    /**
     * Posts the user id and the current page; the result is appended by doSuccess rather than
     * replacing the list.
     */
    protected void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("page", String.valueOf(page));

        HttpRequestManager.postRequest(helper, URLConstant.PAYMENT_LIST,
                params, new NetworkCallBack<PaymentListEntity>(
                        PaymentListEntity.class) {

                    @Override
                    public void doSuccess(PaymentListEntity resultObj) {

                        if (resultObj.getPaymentList().size() > 0) {
                            adapter.addPaymentItems(resultObj.getPaymentList());
                        }
                        // The empty layout shows only when the last page is reached and nothing is
                        // loaded. For example, page 1 of pageCount 1 with no payments shows it,
                        // but an empty page 1 of 3 keeps it hidden. INVISIBLE keeps its space in
                        // the layout.
                        if (page >= resultObj.getPageCount() && adapter.isEmpty()) {
                            layout_noPayment.setVisibility(View.VISIBLE);
                        } else {
                            layout_noPayment.setVisibility(View.INVISIBLE);
                        }

                        // The first argument marks the end of the data, e.g. page 2 with pageCount
                        // 2 gives true. The footer text is empty when the adapter holds nothing,
                        // otherwise the "no more" string.
                        mSwipeRefreshListView.onRefreshFinish(
                                page >= resultObj.getPageCount(),
                                adapter.isEmpty() ? "" : getString(R.string.payment_no_more));
                        helper.hide();
                    }

                    @Override
                    public void doFailure(int errorType, String errMsg) {
                        DialogToastUtils.showToast(
                                Act_PaymentList.this, errMsg);
                        mSwipeRefreshListView.onRefreshFinish();
                        // A failed next page is asked for again on the next load.
                        if (page > 1) {
                            // The page > 1 guard keeps page at its floor of 1 when the first page
                            // fails.
                            page--;
                        }
                        helper.hide();
                    }

                    @Override
                    public Dialog getDialog() {
                        return mLoadingDialog;
                    }
                });
    }

    /**
     * The LoadingHelper retry goes through the list's refresh rather than calling getData
     * directly, so the reload starts over from page 1.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshListView.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_back:
                finish();
                break;
        }
    }

}
