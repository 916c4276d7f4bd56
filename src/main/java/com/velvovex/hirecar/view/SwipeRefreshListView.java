/*
 * Wraps a ListView in a pull-to-refresh layout and adds paging through footer views. A pull or
 * refresh() removes both footers and asks the listener to reload. The caller then reports
 * completion through onRefreshFinish, which stops the spinner and attaches either the loading
 * footer or the no-more footer. When scrolling stops on the last row while the loading footer is
 * shown, the listener is asked for the next page.
 */
package com.velvovex.hirecar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.R;

public class SwipeRefreshListView extends SwipeRefreshLayout implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds whether the last finished load said the data has ended. The no-argument
     * onRefreshFinish reuses it.
     */
    private boolean mEnd;
    private ListView mListView;

    private View footerview_LoadMore, footerview_NoMore;
    private TextView tv_footerViewNoMore;

    private onScrollChangeListener mOnScrollChangeListener;

    private int mDividerHeight;

    public void setOnScrollChangeListener(
            onScrollChangeListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }

    private Context mContext;

    public SwipeRefreshListView(Context context) {
        this(context, null);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray tArray = mContext.obtainStyledAttributes(attrs,
                    R.styleable.SwipeRefreshListView);
            // Index 0 of the styleable array is read as the divider height in pixels, and it is 0
            // when unset. A view built in code with no attributes also keeps 0.
            mDividerHeight = tArray.getDimensionPixelOffset(0, 0);
            tArray.recycle();
        }
        // The layout is inflated into this view itself and must contain a ListView with id
        // listview_swiperefresh.
        inflate(mContext, R.layout.view_swipe_refresh_listview, this);
        // 为这个view 设置下拉重新刷新的监听器
        setOnRefreshListener(this);
        // 获得这个布局下面的ListView 控件
        mListView = (ListView) findViewById(R.id.listview_swiperefresh);

        // Footers are inflated without a parent so they can later be added to the list and removed
        // from it.
        footerview_NoMore = inflate(mContext, R.layout.footerview_nomore, null);
        footerview_LoadMore = inflate(mContext, R.layout.footerview_loading,
                null);
        tv_footerViewNoMore = (TextView) footerview_NoMore
                .findViewById(R.id.tv_footerview_nomore);

        // 设置item的册分割线高度
        mListView.setDividerHeight(mDividerHeight);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The check runs only once scrolling stops. With footers attached,
                        // getAdapter returns the wrapping adapter, so 20 rows plus a footer give a
                        // count of 21. The check then passes when position 20, the footer row, is
                        // visible and the loading footer is shown.
                        if (mListView.getLastVisiblePosition() == mListView
                                .getAdapter().getCount() - 1
                                && footerview_LoadMore.isShown()) {
                            if (mOnScrollChangeListener != null) {
                                mOnScrollChangeListener.onLoadMoreData();
                            }
                        }
                        break;

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 外界需要使用到ListView 控件的时候，使用这个方法来获取
     *
     * @return 返回 SwipeRefreshListView 里面的ListView控件
     */
    public ListView getListView() {
        return mListView;
    }

    /**
     * 当用户下拉刷新的时候，会回调这个方法，然后我们再去调用接口的刷新数据的方法
     */
    @Override
    public void onRefresh() {
        // The spinner is posted rather than set directly, because refresh() reaches this method
        // without a pull gesture having shown it.
        post(new Runnable() {

            @Override
            public void run() {
                setRefreshing(true);
            }
        });
        // Both footers are removed so a reload starts with none. Removing a footer that is not
        // attached simply has no effect.
        mListView.removeFooterView(footerview_NoMore);
        mListView.removeFooterView(footerview_LoadMore);

        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onRefreshData();
        }
    }

    /**
     * 这是刷新数据结束的回调方法，外界調用者可以在每次请求数据完成后，使用这个方法隐藏下拉刷新
     */
    public void onRefreshFinish() {
        // Repeats the last recorded end state, so the same kind of footer is attached again.
        onRefreshFinish(mEnd);
    }

    public void onRefreshFinish(boolean end) {
        // Passes an empty string, so the no-more footer shows no text.
        onRefreshFinish(end, "");
    }

    public void onRefreshFinish(boolean end, String noMoreStr) {
        mEnd = end;
        if (isRefreshing()) {
            post(new Runnable() {

                @Override
                public void run() {
                    setRefreshing(false);
                }

            });
        }

        // Both footers are removed first, which keeps exactly one attached even after repeated
        // calls.
        mListView.removeFooterView(footerview_NoMore);
        mListView.removeFooterView(footerview_LoadMore);
        if (end) {
            mListView.addFooterView(footerview_NoMore);
            tv_footerViewNoMore.setText(noMoreStr);
        } else {
            mListView.addFooterView(footerview_LoadMore);
        }

    }

    /**
     * 外界調用者要主动刷新調用这个方法
     */
    public void refresh() {
        // Takes the same path as a pull gesture, including removing the footers and calling
        // onRefreshData.
        onRefresh();
    }

    /**
     * 下拉刷新和上拉加载更多的监听器
     *
     */
    public interface onScrollChangeListener {
        void onRefreshData();
        void onLoadMoreData();
    }
}
