/*
 * Loads the car introduction list from the server and shows it in a pull-to-refresh list.
 * refreshData runs once on creation, again on each swipe, and again from the LoadingHelper retry
 * listener. Success and failure both go through requestEnd, which stops the spinner and hides the
 * loading overlay. bindData then rebuilds the adapter: a group-type spacer row comes first,
 * followed by the server's introduction entries. A tap is passed to the tapped row's own onClick.
 */
package com.velvovex.hirecar.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.PersonCenterAdapter;
import com.velvovex.hirecar.bean.CarIntroductionListEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.LoadingHelper;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.List;

public class Act_CarIntroList extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView topTitleView;
    private ImageView topBackView;
    private ListView mCarIntroductListView;
    private PersonCenterAdapter mCarIntroductAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Wraps the loading_container view; its refresh callback issues the same request again.
     */
    private LoadingHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction_list);
        initView();
        // Posted to the view's queue so that setRefreshing runs after onCreate has finished and
        // the layout is attached.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // The request starts right away, independent of the posted spinner call.
        refreshData();
    }

    /**
     * Must run before refreshData, because requestEnd uses both mSwipeRefreshLayout and helper.
     */
    private void initView() {
        helper = new LoadingHelper(this, findViewById(R.id.loading_container));
        helper.setOnRefreshListener(new LoadingHelper.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        topTitleView = (TextView) findViewById(R.id.top_title_title);
        topBackView = (ImageView) findViewById(R.id.top_title_back);
        topTitleView.setText(R.string.title_car_introduction);
        topBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_list);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the indicator on while the new request is in flight.
                mSwipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });
        mCarIntroductListView = (ListView) findViewById(R.id.introduction_listview);
        mCarIntroductAdapter = new PersonCenterAdapter(this);
        mCarIntroductListView.setAdapter(mCarIntroductAdapter);
        mCarIntroductListView.setOnItemClickListener(this);
    }

    private void refreshData() {
        // No request parameters are sent. getDialog returns null, so the callback is given no
        // Dialog; progress is shown only by the swipe indicator and the loading overlay.
        HttpRequestManager.postRequest(URLConstant.CAR_INTRODUCTION_LIST, null, new NetworkCallBack<CarIntroductionListEntity>(CarIntroductionListEntity.class) {
            @Override
            public void doSuccess(CarIntroductionListEntity entity) {
                requestEnd();
                bindData(entity);
            }

            @Override
            public void doFailure(int errorType, String msg) {
                // On failure the server message is toasted and the list keeps whatever it showed
                // before, because bindData is not called.
                requestEnd();
                DialogToastUtils.showToast(Act_CarIntroList.this, msg);
            }

            @Override
            public Dialog getDialog() {
                return null;
            }
        });
    }

    /**
     * Called first in both callbacks, so the spinner and the overlay are cleared whatever the
     * result.
     */
    private void requestEnd() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        helper.hide();
    }


    private void bindData(CarIntroductionListEntity data) {
        // With a null entity the adapter keeps its old rows.
        if (data == null) {
            return;
        }
        // Clearing first stops repeated refreshes from appending a second copy of the rows.
        mCarIntroductAdapter.clearData();
        List<Act_PersonCenter.IPersonCenter> list = new ArrayList<>();
        // spacer item shown above the introductions
        Act_PersonCenter.IPersonCenter noListTitle = new Act_PersonCenter.IPersonCenter() {
            @Override
            public int getIcon() {
                return 0;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public CharSequence getDescription() {
                return null;
            }

            @Override
            public int getType() {
                return TYPE_GROUP;
            }

            @Override
            public void onClick() {

            }
        };
        // The spacer is added even when the server sends no introductions, so an empty response
        // leaves just this one row.
        list.add(0, noListTitle);
        if (!data.getIntroductions().isEmpty()) {
            // Only the last entry is retyped, and the change is made on the entity itself. For
            // example, with three introductions only the entry at index 2 gets
            // TYPE_ITEM_WITH_GROUPLINE, and the others keep their own types.
            CarIntroductionListEntity.CarIntroductionEntity lastEntity = data.getIntroductions().get(data.getIntroductions().size() - 1);
            lastEntity.setType(Act_PersonCenter.IPersonCenter.TYPE_ITEM_WITH_GROUPLINE);
        }
        // Each CarIntroductionEntity is used as an IPersonCenter row, in server order after the
        // spacer.
        for (Act_PersonCenter.IPersonCenter item : data.getIntroductions()) {
            list.add(item);
        }
        mCarIntroductAdapter.addItems(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the spacer, whose onClick does nothing. The bounds check keeps getItem
        // inside the adapter's range.
        if (position >= 0 && position < mCarIntroductAdapter.getCount()) {
            Act_PersonCenter.IPersonCenter carIntroductionEntity = mCarIntroductAdapter.getItem(position);
            carIntroductionEntity.onClick();
        }
    }
}
