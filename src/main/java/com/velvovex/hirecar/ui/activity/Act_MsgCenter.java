/*
 * Shows the user's message list with pull-to-refresh and paged loading. On create it binds the
 * cached first page from AccountManager, then posts a request for the current page. Each success
 * goes through bindData and tells the refresh list whether more pages remain. The shared page
 * counter is reset to 1 by refresh, incremented by load-more, read by getData and the callbacks,
 * and stepped back when a later page fails.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.MsgListAdapter;
import com.velvovex.hirecar.bean.MsgListEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.NetworkInfoManager;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.view.SwipeRefreshListView;

import java.util.HashMap;

public class Act_MsgCenter extends BaseActivity implements View.OnClickListener,
		SwipeRefreshListView.onScrollChangeListener {

	private TextView topTitleView;
	private MsgListAdapter mMsgAdapter; // 消息适配器
	private LoadingHelper helper;
	private ListView mMsgListView; // 消息列表
	private SwipeRefreshListView mSwipeRefreshListView; // 消息刷新列表
	/**
	 * Current page, starting at 1; it decides whether bindData clears rows, whether the response
	 * is cached and when the list ends.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgcenter_list);
		initView();
		initData();
	}

	private void initView() {
		helper = new LoadingHelper(this, findViewById(R.id.loading_container));// 加载
		helper.hide();
		helper.setOnRefreshListener(new LoadingHelper.LoadingListener() {

			@Override
			public void onRefresh() {
				mSwipeRefreshListView.refresh();
			}
		});

		topTitleView = (TextView) findViewById(R.id.top_title_title);
		findViewById(R.id.top_title_back).setOnClickListener(this);

		topTitleView.setText(R.string.title_msg_center);

		mSwipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.refresh_list);
		mSwipeRefreshListView.setOnScrollChangeListener(this);
		mMsgListView = mSwipeRefreshListView.getListView();
		mMsgListView.addHeaderView(new View(this));

		// 设置适配器
		mMsgAdapter = new MsgListAdapter(this);
		mMsgListView.setAdapter(mMsgAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the rows each time the activity comes back into view.
		if (null != mMsgAdapter) {
			// 通知列表更新
			mMsgAdapter.notifyDataSetChanged();
		}
	}

	private void initData() {
		// Cached first page from the last successful page-1 request; it can be null, so the
		// offline empty state may show before any network reply.
		MsgListEntity entity = AccountManager.getInstance().getMsgListInfo();
		bindData(entity);

		getData();
	}

	private void bindData(MsgListEntity entity) {
		// The no-network view appears only when offline, no entity is given and the adapter is
		// empty; otherwise a null entity leaves the list untouched.
		if (!NetworkInfoManager.isNetConnected() && entity == null
				&& mMsgAdapter.isEmpty()) {
			helper.showNoWifi();
		} else if (entity != null) {

			// 如果是第一页，那么就清空原始数据
			if (page == 1) {
				mMsgAdapter.clearData();
			} else {
				// Later pages keep the existing rows, call readAllMessage on them, then append.
				mMsgAdapter.readAllMessage();
			}

			if (entity.getMsgList().size() > 0) {
				mMsgAdapter.addItems(entity.getMsgList());
			}
		}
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

	/**
	 * 获取服务器消息列表数据
	 */
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserInfo()
				.getUserID());
		params.put("page", page + "");
		HttpRequestManager.postRequest(null, URLConstant.MSG_LIST, params,
				new NetworkCallBack<MsgListEntity>(MsgListEntity.class) {

					@Override
					public void doSuccess(MsgListEntity entity) {

						bindData(entity);

						// Example: page 2 with pageCount 2 gives true, so the list stops loading
						// more; the end text depends on whether the adapter is still empty.
						mSwipeRefreshListView.onRefreshFinish(page >= entity
								.getPageCount(), getString(mMsgAdapter
								.isEmpty() ? R.string.no_more_message
								: R.string.message_no_more));
						helper.hide();
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(Act_MsgCenter.this, msg);
						mSwipeRefreshListView.onRefreshFinish();
						// A failed next page is asked for again on the next load.
						if (page > 1) {
							page--;
						}
						helper.hide();
					};

					@Override
					public void saveRespondResult(String respondResult) {

						// 缓存第一页数据，并将阅读状态 1000 替换为 1001
						if (page == 1) {
							// Only page 1 is cached, so the next initData shows it with every 1000
							// read value rewritten as 1001.
							String newResult = respondResult.replace(
									"\"read\":1000", "\"read\":1001");
							AccountManager.getInstance().storeMsgListInfo(
									newResult);
						}
					};

					@Override
					public Dialog getDialog() {
						return null;
					}
				});
	}

	@Override
	public void onRefreshData() {
		// Resetting page and clearing rows first makes a successful reply rebuild the list, and a
		// failure leaves page at 1.
		page = 1;
		mMsgAdapter.clearData();
		getData();
	}

	@Override
	public void onLoadMoreData() {
		// The page advances before the request; doFailure steps it back so the same page is asked
		// for again.
		page++;
		getData();
	}
}
