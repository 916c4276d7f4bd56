/*
 * Shows the signed-in user's invoice history as a paged pull-to-refresh list, along with the
 * remaining invoiceable amount, which decides whether the apply button is enabled. Each onStart
 * fetches that amount and triggers a list refresh. The SwipeRefreshListView then calls back
 * onRefreshData or onLoadMoreData, which set the shared page counter before getData posts the
 * request. Successful pages are appended to the adapter by bindData. Tapping a row opens
 * Act_InvoiceDetail with that row's entity, and the apply button opens the same screen without
 * one.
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
import com.velvovex.hirecar.adapter.InvoiceListAdapter;
import com.velvovex.hirecar.bean.InvoiceListEntity;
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
import com.velvovex.hirecar.view.SwipeRefreshListView;

import java.util.HashMap;

/**
 * 发票列表界面
 * 
 */
public class Act_InvoiceList extends BaseActivity implements View.OnClickListener,
		SwipeRefreshListView.onScrollChangeListener {
	/**
	 * 顶部标题
	 */
	private TextView topTitleView;
	/**
	 * 发票下拉刷新列表
	 */
	private SwipeRefreshListView mSwipeRefreshListView;
	/**
	 * 发票listview
	 */
	private ListView mListView;
	/**
	 * 发票列表适配器
	 */
	private InvoiceListAdapter mAdapter;
	/**
	 * 发票金额
	 */
	private TextView tv_invoiceDetail;
	/**
	 * 加载对话框
	 */
	private LoadingDialog mLoadingDialog;
	/**
	 * 加载
	 */
	private LoadingHelper helper;
	/**
	 * 分页
	 */
	private int page = 1;
	/**
	 * 申请发票
	 */
	private View btn_addInvoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invoicelist);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// The loading container's retry action just restarts a pull-to-refresh, so a retry follows
		// the same onRefreshData path as a swipe.
		helper = new LoadingHelper(this, findViewById(R.id.loading_container));
		helper.setOnRefreshListener(new LoadingHelper.LoadingListener() {

			@Override
			public void onRefresh() {
				mSwipeRefreshListView.refresh();
			}
		});
		mLoadingDialog = new LoadingDialog(this);
		topTitleView = (TextView) findViewById(R.id.top_title_title);
		findViewById(R.id.top_title_back).setOnClickListener(this);
		topTitleView.setText(R.string.title_invoice_list);

		mSwipeRefreshListView = (SwipeRefreshListView) findViewById(R.id.refresh_list);
		mSwipeRefreshListView.setOnScrollChangeListener(this);
		tv_invoiceDetail = (TextView) findViewById(R.id.tv_invoice_detail);
		btn_addInvoice = findViewById(R.id.btn_add_invoice);
		btn_addInvoice.setOnClickListener(this);

		mListView = mSwipeRefreshListView.getListView();
		mAdapter = new InvoiceListAdapter(this);
		// 设置适配器前先添加空的headview，设置后再移除
		View v = new View(this);
		mListView.addHeaderView(v);
		mListView.setAdapter(mAdapter);
		mListView.removeHeaderView(v);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions outside the adapter's range, such as a position equal to getCount(),
				// match no invoice and are ignored, so getItem is never called with a bad index.
				if (position >= 0 && position < mAdapter.getCount()) {
					Intent intent = new Intent(Act_InvoiceList.this,
							Act_InvoiceDetail.class);
					intent.putExtra("key_invoice_entity",
							mAdapter.getItem(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 绑定数据
	 */
	private void bindData(InvoiceListEntity entity) {
		// A null result or an empty page leaves the adapter untouched; otherwise items are
		// appended, so the adapter must already be cleared when starting over from page 1.
		if (entity != null && entity.getInvoiceList().size() > 0) {
			mAdapter.addItems(entity.getInvoiceList());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_add_invoice:
			// Opens the detail screen without the key_invoice_entity extra that a row click
			// supplies.
			Intent intent = new Intent(this, Act_InvoiceDetail.class);
			startActivity(intent);
			break;
		case R.id.top_title_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取发票额度
	 */
	private void getInvoiceAmount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserId());
		HttpRequestManager.postRequest(URLConstant.INVOICE_QUOTA, params,
				new NetworkCallBack<BaseEntity>(BaseEntity.class) {

					@Override
					public void doSuccess(BaseEntity entity) {
						// Both the returned quota and the minimum amount are formatted with
						// CommonUtils.moneyformat before being filled into the tips string.
						tv_invoiceDetail.setText(getString(
								R.string.invoice_amount_tips, CommonUtils
										.moneyformat(entity.getMaxAmount()),
								CommonUtils.moneyformat(CommonConst.MIN_INVOICE_AMOUNT)));
						// The apply button is enabled only when the quota reaches the minimum; a
						// quota exactly equal to MIN_INVOICE_AMOUNT enables it, and anything below
						// disables it.
						btn_addInvoice.setEnabled(entity.getMaxAmount() >= CommonConst.MIN_INVOICE_AMOUNT);
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(Act_InvoiceList.this, msg);
					}

					@Override
					public Dialog getDialog() {
						mLoadingDialog
								.setMsgText(getString(R.string.dialog_loading_default));
						return mLoadingDialog;
					}
				});
	}

	/**
	 * 获取发票列表
	 */
	public void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userID", AccountManager.getInstance().getUserInfo()
				.getUserID());
		// The page is sent as text and always reflects the value set by onRefreshData or
		// onLoadMoreData just before this call.
		params.put("page", page + "");

		// getDialog returns null here, so unlike the quota request no loading dialog is shown
		// while a list page loads.
		HttpRequestManager.postRequest(null, URLConstant.INVOICE_LIST, params,
				new NetworkCallBack<InvoiceListEntity>(InvoiceListEntity.class) {

					@Override
					public void doSuccess(InvoiceListEntity entity) {
						bindData(entity);
						// The list reports no more pages once the current page reaches the
						// server's page count, e.g. page 3 of 3; the end text depends on whether
						// the adapter is still empty after binding.
						mSwipeRefreshListView.onRefreshFinish(
								page >= entity.getPageCount(),
								getString(mAdapter.isEmpty() ? R.string.no_more_invoice_histroy
										: R.string.invoice_no_more));
						helper.hide();
					}

					@Override
					public void doFailure(int errorType, String msg) {
						DialogToastUtils.showToast(Act_InvoiceList.this, msg);
						mSwipeRefreshListView.onRefreshFinish();
						// A failed next page is asked for again on the next load.
						if (page > 1) {
							// Page 1 is never decremented, so the counter never falls below 1.
							page--;
						}
						helper.hide();
					}

					@Override
					public Dialog getDialog() {
						return null;
					}
				});
	}

	@Override
	public void onRefreshData() {
		// Resetting to page 1 and clearing the adapter before the request stops a refresh from
		// appending the first page after the old rows.
		page = 1;
		mAdapter.clearData();
		getData();
	}

	@Override
	public void onLoadMoreData() {
		// The counter is advanced before the request, and getData steps it back if the request
		// fails.
		page++;
		getData();
	}

	@Override
	protected void onStart() {
		// Runs on every onStart, so the quota and the list reload each time the screen becomes
		// visible again, for example after returning from Act_InvoiceDetail.
		getInvoiceAmount();
		mSwipeRefreshListView.refresh();
		super.onStart();
	}

}
