/*
 * Shows the signed-in user's traffic violation records as a paged list with pull-to-refresh and
 * load-more, and opens the detail screen for a tapped record. The activity is its own scroll
 * listener. onCreate builds the views and asks the list to refresh. onRefreshData resets page to
 * 1, empties the adapter and fetches, while onLoadMoreData advances page and fetches again. The
 * callbacks append the records and report to the list whether more pages remain. On failure they
 * step page back so the same page is requested next time.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.OrderItemAdapter;
import com.velvovex.hirecar.bean.IllegalRecordItem;
import com.velvovex.hirecar.bean.IllegalRecordListEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.view.SwipeRefreshListView;
import com.velvovex.hirecar.view.ViewOrderItem;

import java.util.HashMap;

public class Act_PeccancyList extends BaseActivity implements View.OnClickListener,
		LoadingHelper.LoadingListener, SwipeRefreshListView.onScrollChangeListener {

	private TextView topTitleView;
	private ImageView topBackView;

	private ListView listView;
	private OrderItemAdapter adapter;
	private SwipeRefreshListView mSwipeRefreshListView;

	private LoadingHelper helper;
	/**
	 * 1-based page number sent with each request and compared with the server's pageCount after it
	 * returns.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_illegal_list);
		initViews();
		mSwipeRefreshListView.refresh();
	}

	private void initViews() {
		helper = new LoadingHelper(this, findViewById(R.id.loading_container));
		helper.setOnRefreshListener(this);
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		topBackView = (ImageView) findViewById(R.id.top_title_back);

		topTitleView.setText(R.string.title_peccancy_list);
		topBackView.setOnClickListener(this);

		mSwipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.refresh_list);
		mSwipeRefreshListView.setOnScrollChangeListener(this);
		listView = mSwipeRefreshListView.getListView();
		// The empty header offsets every row by one, matched by the position - 1 in the click
		// handler.
		listView.addHeaderView(new View(this));

		adapter = new OrderItemAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// position is offset by the list header
				ViewOrderItem.IBindData data = adapter.getItem(position - 1);
				// instanceof is also false for null, so taps that map to no record do nothing.
				if (data instanceof IllegalRecordItem) {
					Intent intent = new Intent(Act_PeccancyList.this,
							Act_PeccancyDetail.class);
					intent.putExtra("id",
							((IllegalRecordItem) data).getIllegalRecordID());
					// "isdealed" is true when getHandleTime is null or empty, since
					// TextUtils.isEmpty covers both.
					intent.putExtra("isdealed", TextUtils.isEmpty(((IllegalRecordItem) data).getHandleTime()));
					startActivity(intent);
				}
			}
		});
	}

	protected void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		params.put("page", String.valueOf(page));

		HttpRequestManager.postRequest(helper, URLConstant.WEIZHANG_LIST, params,
				new NetworkCallBack<IllegalRecordListEntity>(IllegalRecordListEntity.class) {

					@Override
					public void doSuccess(IllegalRecordListEntity resultObj) {
						if (resultObj.getIllegalRecords().size() > 0) {
							adapter.addIllegalRecordItems(resultObj
									.getIllegalRecords());
						}

						// Reports the end when page reaches pageCount, e.g. page 3 of 3. The
						// footer uses no_more_peccancy when nothing is loaded and
						// illegal_record_no_more otherwise.
						mSwipeRefreshListView.onRefreshFinish(
								page >= resultObj.getPageCount(),
								getString(adapter.isEmpty() ? 
										R.string.no_more_peccancy : 
											R.string.illegal_record_no_more));
						helper.hide();
					}

					@Override
					public void doFailure(int errorType, String errMsg) {
						DialogToastUtils.showToast(Act_PeccancyList.this,
								errMsg);
						mSwipeRefreshListView.onRefreshFinish();
						// A failed next page is asked for again on the next load.
						if (page > 1) {
							page--;
						}
						helper.hide();
					}

					@Override
					public Dialog getDialog() {
						// Returns null, so no loading dialog is supplied for this list's requests.
						return null;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_back:
			finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The retry restarts through the list's refresh so paging begins again at page 1.
		mSwipeRefreshListView.refresh();
	}

	@Override
	public void onRefreshData() {
		page = 1;
		// Cleared before fetching so page 1 replaces the old rows instead of being appended to
		// them.
		adapter.clearData();
		getData();
	}

	@Override
	public void onLoadMoreData() {
		// Incremented before the request; doFailure undoes it if this page fails.
		++page;
		getData();
	}

}
