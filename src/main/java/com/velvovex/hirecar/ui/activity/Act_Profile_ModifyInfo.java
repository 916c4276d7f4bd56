/*
 * Lets the user pick one value for a profile field (age, occupation, trade or gender), chosen by
 * the "from" extra, with the "index" extra preselecting a row. Tapping a row only moves the
 * selection. Pressing back or clicking the title view calls modify, which posts only when the
 * selection differs from the starting index. On success it writes the value into the cached user
 * and finishes; on failure it shows a toast and stays open.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.ProfileModifyAdapter;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.CommonConst;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.util.HashMap;

public class Act_Profile_ModifyInfo extends BaseActivity
{

	private ListView listView;
	private String[] content;
	private TextView tv_title;
	private int type;
	private ProfileModifyAdapter mAdapter;
	private LoadingDialog loadingView;
	/**
	 * -1 means nothing selected; it is seeded from index when index is zero or more, and each tap
	 * then overwrites it.
	 */
	private int currentpos=-1;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changeprofile);
		initView();
	}

	private void initView()
	{
		tv_title = (TextView) findViewById(R.id.top_title_title);
		listView = (ListView) findViewById(R.id.listview_changeprofile);
		type = getIntent().getIntExtra("from", 0);
		// Defaults to -1 when no index was passed, meaning no row starts selected.
		index = getIntent().getIntExtra("index", -1);
		switch (type)
		{
		case CommonConst.PROFILE_AGE:
			tv_title.setText(R.string.title_choose_age);
			content = getResources().getStringArray(R.array.ages);
			break;
		case CommonConst.PROFILE_OCCUPATION:
			tv_title.setText(R.string.title_choose_occupation);
			content = getResources().getStringArray(R.array.occupation);
			break;
		case CommonConst.PROFILE_TRADE:
			tv_title.setText(R.string.title_choose_trade);
			content = getResources().getStringArray(R.array.trade);
			break;
		case CommonConst.PROFILE_GENDER:
			tv_title.setText(R.string.title_choose_sex);
			content = getResources().getStringArray(R.array.gender);
			break;
		}
		loadingView = new LoadingDialog(this, getString(R.string.dialog_loading_modify));
		mAdapter = new ProfileModifyAdapter(this);
		mAdapter.addItems(content, index);
		listView.setAdapter(mAdapter);
		if(index>=0){
			currentpos=index;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				currentpos=position;
				mAdapter.setSelectedIndex(position);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Runs the same save path as back.
	 */
	public void onTitleViewClick(View v)
	{
		modify();
	}

	@Override
	public void onBackPressed()
	{
		// Doesn't call super, so the screen closes only through the finish calls in modify.
		modify();
	}

	private void modify()
	{
		// Skips the request when nothing changed or nothing is selected; with index 2, tapping row
		// 2 and pressing back just finishes.
		if (currentpos != index&&currentpos>=0)
		{
			// Values sent are one-based, so row 0 goes out as "1"; gender instead sends the male
			// constant for row 0 and the female constant otherwise.
			final int temp = currentpos+1;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userID", AccountManager.getInstance().getUserInfo().getUserID());
			switch (type)
			{
			case CommonConst.PROFILE_AGE:
				map.put("age", "" + temp);
				break;
			case CommonConst.PROFILE_OCCUPATION:
				map.put("job", "" + temp);
				break;
			case CommonConst.PROFILE_TRADE:
				map.put("business", "" + temp);
				break;
			case CommonConst.PROFILE_GENDER:
				map.put("sex", currentpos == 0 ? CommonConst.GENDER_MALE : CommonConst.GENDER_FEMALE);
				break;
			}
			HttpRequestManager.postRequest(URLConstant.ACCOUNT_INFO, map, new NetworkCallBack<BaseEntity>(BaseEntity.class)
			{

				@Override
				public Dialog getDialog()
				{
					return loadingView;
				}

				@Override
				public void doSuccess(BaseEntity object)
				{
					switch (type)
					{
					case CommonConst.PROFILE_AGE:
						// Writes the same value that was sent into the cached user, so the profile
						// screen's onStart rebuild shows it without another fetch.
						AccountManager.getInstance().getUserInfo().setAgeIndex(temp);
						break;
					case CommonConst.PROFILE_OCCUPATION:
						AccountManager.getInstance().getUserInfo().setJobIndex(temp);
						break;
					case CommonConst.PROFILE_TRADE:
						AccountManager.getInstance().getUserInfo().setBusinessIndex(temp);
						break;
					case CommonConst.PROFILE_GENDER:
						AccountManager.getInstance().getUserInfo().setSexIndex(currentpos == 0 ? Integer.valueOf(CommonConst.GENDER_MALE) : Integer.valueOf(CommonConst.GENDER_FEMALE));
						break;
					}

					DialogToastUtils.showToast(Act_Profile_ModifyInfo.this, R.string.toast_chage_profile_success);
					finish();
				}

				@Override
				public void doFailure(int errorType, String msg)
				{
					// The screen stays open after a failure, so back or the title view can retry.
					DialogToastUtils.showToast(Act_Profile_ModifyInfo.this, msg);
				}
			});

		}
		else
		{
			finish();
		}
	}
}
