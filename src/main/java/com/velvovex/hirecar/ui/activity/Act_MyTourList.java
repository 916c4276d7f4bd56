/*
 * Shows the signed-in user's trips as a paged, pull-to-refresh list, with a header holding the
 * total mileage and trip count. The list's refresh callback restarts at page 1 with an empty
 * adapter, and its load-more callback moves to the next page; both call getData, which posts the
 * user id and page number. On success the page's orders are appended, the header totals are
 * replaced, and the list is told whether the last page was reached. The page field is shared by
 * these callbacks and the failure handler, which rolls it back. Tapping a row opens a detail
 * screen chosen by the order's status.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.OrderItemAdapter;
import com.velvovex.hirecar.bean.OrderEntity;
import com.velvovex.hirecar.bean.OrderListEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.view.SwipeRefreshListView;
import com.velvovex.hirecar.view.ViewOrderItem;

import java.util.HashMap;

/**
 * 我的行程界面
 * 
 */
public class Act_MyTourList extends BaseActivity
        implements View.OnClickListener, LoadingHelper.LoadingListener, SwipeRefreshListView.onScrollChangeListener {
    public static final String KEY_TOUR_LIST_DETAIL = "key_tour_detail";
    /**
     * One-based page number sent with each request; raised before a load-more request and lowered
     * again if that request fails.
     */
    private int page = 1;
    private TextView topTitleView;
    private ImageView topBackView;
    private SwipeRefreshListView mSwipeRefreshListView;
    private ListView listView;
    private OrderItemAdapter adapter;
    private View headerView;
    private TextView tv_tourTotalMileage,tv_tourTotalCount;
    private Intent intent;
    private LoadingHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytour_list);
        initViews();
        if (adapter != null) {
            adapter.clearData();
        }
    }
    
    private void initViews(){
        // The helper wraps the loading container, and its retry action comes back through
        // onRefresh.
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(this);
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);

        topTitleView.setText(R.string.title_tour_list);
        topBackView.setOnClickListener(this);
        mSwipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.refresh_list);
        mSwipeRefreshListView.setOnScrollChangeListener(this);
        listView = mSwipeRefreshListView.getListView();
        adapter = new OrderItemAdapter(this);
        // The header is added to the list, so it occupies list position 0 and every order row is
        // shifted down by one.
        headerView = getLayoutInflater().inflate(R.layout.headerview_orderitem,
                null);
        tv_tourTotalMileage = (TextView) headerView
                .findViewById(R.id.tv_tour_total_mileage);
        tv_tourTotalCount = (TextView) headerView
                .findViewById(R.id.tv_tour_total_count);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Only positions 1 to getCount() are orders, and position minus one is the adapter
                // index; tapping position 3 opens adapter item 2, while the header and anything
                // after the last row are ignored.
                if (position > 0 && position <= adapter.getCount()) {
                    ViewOrderItem.IBindData data = adapter
                            .getItem(position - 1);
                    String status = null;
                    String orderId = null;
                    boolean isOriginPlace = false;
                    // Items that are not OrderEntity leave status and orderId null, so they fall
                    // through to the last branch.
                    if (data instanceof OrderEntity) {
                        status = ((OrderEntity) data).getStatus();
                        orderId = ((OrderEntity) data).getOrderID();
                        isOriginPlace = ((OrderEntity) data).isOriginPlace();
                    }
                    // Calling equals on the constant tolerates a null status. Paid, cancelled and
                    // unpaid orders open Act_MyTourDetail with from=1 and the origin-place flag,
                    // while any other status opens Act_TourDetail with only the order id.
                    if (CommonConst.ORDER_STATUS_FINISHI_PAY.equals(status)) {
                        intent = new Intent(Act_MyTourList.this,
                                Act_MyTourDetail.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("isOriginPlace", isOriginPlace);
                        startActivity(intent);
                    }else if (CommonConst.ORDER_STATUS_CANCEL.equals(status)) {
                        intent = new Intent(Act_MyTourList.this,
                                Act_MyTourDetail.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("isOriginPlace", isOriginPlace);
                        startActivity(intent);
                    } else if(CommonConst.ORDER_STATUS_NOT_PAYED.equals(status)){
                        intent = new Intent(Act_MyTourList.this,
                                Act_MyTourDetail.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("isOriginPlace", isOriginPlace);
                        startActivity(intent);
                    }else {
                        intent = new Intent(Act_MyTourList.this,
                                Act_TourDetail.class);
                        intent.putExtra("order_id", orderId);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Results are appended, not swapped in, so the adapter must be cleared before page 1 is
     * requested, as onRefreshData does.
     */
    protected void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", AccountManager.getInstance().getUserId());
        params.put("page", page + "");
        HttpRequestManager.postRequest(helper,URLConstant.ORDER_LIST, params,
                new NetworkCallBack<OrderListEntity>(OrderListEntity.class) {
                    
                    @Override
                    public void doSuccess(OrderListEntity entity) {
                        // The header totals are overwritten by every page's response, not just the
                        // first one.
                        setHeaderView(entity);
                        if (entity.getOrders().size() > 0) {
                            adapter.addOrderItems(entity.getOrders());
                        }
                        // The first argument is true once the current page reaches the server's
                        // page count, e.g. page 3 of 3, which ends load-more. The message is
                        // no_more_trips when the adapter is still empty after this page, and
                        // order_no_more otherwise.
                        mSwipeRefreshListView.onRefreshFinish(
                                page >= entity.getPageCount(),
                                getString(adapter.isEmpty()?R.string.no_more_trips:R.string.order_no_more));
                        helper.hide();
                    }
                    
                    @Override
                    public void doFailure(int errorType, String msg) {
                        DialogToastUtils.showToast(Act_MyTourList.this, msg);
                        mSwipeRefreshListView.onRefreshFinish();
                        // A failed next page is asked for again on the next load.
                        if (page > 1) {
                            page--;
                        }
                        helper.hide();
                    }
                    
                    @Override
                    public Dialog getDialog() {
                        // No blocking dialog is used; the helper and the list show progress
                        // instead.
                        return null;
                    }
                });
    }

    /**
     * Each total is followed by its unit string, and the trailing unit is shrunk to 12dp: two
     * characters for mileage and one for count. The spans assume the unit strings have exactly
     * those lengths.
     */
    private void setHeaderView(OrderListEntity entity) {
        SpannableStringBuilder ssp = new SpannableStringBuilder(entity.getTotalMileage()+getString(R.string.unit_km_zh));
        ssp.setSpan(new AbsoluteSizeSpan(12,true), ssp.length()-2, ssp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tourTotalMileage.setText(ssp);
        SpannableStringBuilder ssp1 = new SpannableStringBuilder(entity.getOrderCount()+getString(R.string.unit_count));
        ssp1.setSpan(new AbsoluteSizeSpan(12,true), ssp1.length()-1, ssp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tourTotalCount.setText(ssp1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_title_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks the list to refresh every time the screen becomes visible, including when returning
        // from a detail screen.
        mSwipeRefreshListView.refresh();
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshListView.refresh();
    }

    @Override
    public void onRefreshData() {
        // The page is reset and old rows are cleared before fetching, so a new first page is not
        // appended after stale rows.
        page = 1;
        adapter.clearData();
        getData();
    }

    @Override
    public void onLoadMoreData() {
        // For example, page 2 becomes 3 before the request; if it fails, doFailure sets it back to
        // 2 so the next load asks for 3 again.
        page++;
        getData();
    }
}
