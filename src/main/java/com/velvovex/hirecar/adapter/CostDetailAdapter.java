/*
 * Renders a cost breakdown list whose rows come in five kinds, chosen by each item's getType.
 * getView asks getItemViewType for the kind. For a fresh row it inflates the matching layout and
 * ViewHolder subclass; for a recycled row it takes the holder back from the tag. It then calls the
 * holder's bindData with the ICostDetail item. ListView hands back recycled rows only of the same
 * view type, so a reused row carries the holder that matches the item's kind.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovex.hirecar.R;

import java.util.List;

public class CostDetailAdapter extends BaseListAdapter<CostDetailAdapter.ICostDetail> {

    /**
     * Row model the adapter reads: title and content text, a flag for the separator line, and one
     * of the TYPE_ constants as its kind.
     */
    public interface ICostDetail {
        public CharSequence getTitle();

        public CharSequence getContent();

        public boolean isShowLine();

        public int getType();

        /**
         * getType must return one of these values, each below TYPE_COUNT, because ListView indexes
         * its recycled views by type.
         */
        public static final int TYPE_TITLE = 0;
        public static final int TYPE_CONTENT = 1;
        public static final int TYPE_SUMMARIZE = 2;
        public static final int TYPE_PAY = 3;
        public static final int TYPE_PS = 4;
        // total view type count in this list
        public static final int TYPE_COUNT = 5;
    }

    public CostDetailAdapter(Context context) {
        super(context);
    }

    public CostDetailAdapter(Context context, List<ICostDetail> data) {
        super(context);
        // The given items are added through the inherited addItems as the initial rows.
        addItems(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // A type outside the five cases leaves holder null here, and the null check below then
            // skips binding.
            switch (type) {
                case ICostDetail.TYPE_TITLE:
                    convertView = mInflater.inflate(R.layout.listitem_costdetail_title, null);
                    holder = new ViewHolderTitle(convertView);
                    convertView.setTag(holder);
                    break;
                case ICostDetail.TYPE_CONTENT:
                    convertView = mInflater.inflate(R.layout.listitem_costdetail_content, null);
                    holder = new ViewHolderContent(convertView);
                    convertView.setTag(holder);
                    break;
                case ICostDetail.TYPE_SUMMARIZE:
                    convertView = mInflater.inflate(R.layout.listitem_costdetail_summarize, null);
                    holder = new ViewHolderSummaize(convertView);
                    convertView.setTag(holder);
                    break;
                case ICostDetail.TYPE_PAY:
                    convertView = mInflater.inflate(R.layout.listitem_costdetail_pay, null);
                    holder = new ViewHolderPay(convertView);
                    convertView.setTag(holder);
                    break;
                case ICostDetail.TYPE_PS:
                    convertView = mInflater.inflate(R.layout.listitem_costdetail_ps, null);
                    holder = new ViewHolderPS(convertView);
                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (type) {
                case ICostDetail.TYPE_TITLE:
                case ICostDetail.TYPE_CONTENT:
                case ICostDetail.TYPE_SUMMARIZE:
                case ICostDetail.TYPE_PAY:
                case ICostDetail.TYPE_PS:
                    // All five kinds store a ViewHolder subclass in the tag, so one cast covers
                    // them, and bindData then runs the subclass's own version.
                    holder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        if (getItem(position) != null && holder != null) {
            holder.bindData(getItem(position));
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ICostDetail.TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Needs a non-null item at the position, since the type is read from the item itself.
        return getItem(position).getType();
    }

    /**
     * Each subclass looks up its row's views once in its constructor and fills them from the item
     * on every bind.
     */
    public abstract class ViewHolder {
        public abstract void bindData(ICostDetail data);
    }

    public class ViewHolderTitle extends ViewHolder {
        private TextView tv_title;

        public ViewHolderTitle(View layout) {
            tv_title = (TextView) layout.findViewById(R.id.tv_costdetail_title);
        }

        @Override
        public void bindData(ICostDetail data) {
            tv_title.setText(data.getTitle());
        }
    }

    public class ViewHolderContent extends ViewHolder {
        private TextView tv_name;
        private TextView tv_content ;
        private View line ;

        public ViewHolderContent(View layout) {
            tv_name = (TextView) layout.findViewById(R.id.tv_costdetail_name);
            tv_content = (TextView) layout.findViewById(R.id.tv_costdetail_content);
            line = layout.findViewById(R.id.line_content) ;
        }

        @Override
        public void bindData(ICostDetail data) {
            tv_name.setText(data.getTitle());
            tv_content.setText(data.getContent());

            // isShowLine toggles the content row's separator, and GONE also frees the space the
            // line would take.
            line.setVisibility(data.isShowLine() ?View.VISIBLE : View.GONE);
        }
    }

    public class ViewHolderSummaize extends ViewHolder {
        private TextView tv_summarize;
        private View line_item ;

        public ViewHolderSummaize(View layout) {
            tv_summarize = (TextView) layout.findViewById(R.id.tv_summarize);
            line_item = layout.findViewById(R.id.line_item) ;
        }

        @Override
        public void bindData(ICostDetail data) {
            final int margint30dp = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.costdetail_padding_30dp) ;
            final int margint12dp = mContext.getResources().getDimensionPixelOffset(
                    R.dimen.costdetail_gap_12dp) ;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line_item.getLayoutParams() ;
            // An empty title hides the summary text, leaving only the line.
            if (TextUtils.isEmpty(data.getTitle())) {
                tv_summarize.setVisibility(View.GONE);
            } else {
                tv_summarize.setVisibility(View.VISIBLE);
                tv_summarize.setText(data.getTitle());
            }

            // With the line shown it spans the full width; otherwise it is inset 30dp on each
            // side. For example, isShowLine false with non-empty content gives margins of 30dp,
            // 12dp, 30dp and 12dp, while empty content drops the bottom margin to 0. The top
            // margin is always 12dp.
            int marginLeft = data.isShowLine() ? 0 : margint30dp;
            int marginRight = data.isShowLine() ? 0 : margint30dp;
            int marginTop  = margint12dp ;
            int marginBottom = data.isShowLine() || TextUtils.isEmpty(data.getContent())? 0 : margint12dp;
            lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);

            // Setting the params back makes the line lay out again with the changed margins.
            line_item.setLayoutParams(lp);
        }
    }

    /**
     * Pay rows show the title as the name and the content as the amount.
     */
    public class ViewHolderPay extends ViewHolder {
        private TextView tv_name;
        private TextView tv_amount;

        public ViewHolderPay(View layout) {
            tv_name = (TextView) layout.findViewById(R.id.tv_pay_name);
            tv_amount = (TextView) layout.findViewById(R.id.tv_pay_amount);
        }

        @Override
        public void bindData(ICostDetail data) {
            tv_name.setText(data.getTitle());
            tv_amount.setText(data.getContent());
        }
    }

    /**
     * Note rows show only the title text.
     */
    public class ViewHolderPS extends ViewHolder {
        private TextView tv_title ;

        public ViewHolderPS(View layout) {
            tv_title = (TextView) layout.findViewById(R.id.tv_costdetail_ps);
        }

        @Override
        public void bindData(ICostDetail data) {
            tv_title.setText(data.getTitle());
        }
    }

}
