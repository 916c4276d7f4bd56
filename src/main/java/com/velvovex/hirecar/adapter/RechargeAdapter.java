/*
 * Lists recharge options and tracks at most one selected position in indexSelected, where -1 means
 * none. setIndexSelected toggles and range-checks the choice and then refreshes the list. Each row
 * is drawn selected when its position matches.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.RechargeEntity;

public class RechargeAdapter extends BaseListAdapter<RechargeEntity.RechargeItemEntity> {

    private int indexSelected = -1;

    public RechargeAdapter(Context context) {
        super(context);
    }

    // 是否已有选择的充值项
    public boolean isSelected() {
        return indexSelected != -1;
    }

    public void setIndexSelected(int indexSelected) {
        // Picking the already-selected index clears the choice, as do values below -1 or above
        // getCount(). For example, with 2 selected, passing 2 gives -1 and passing 0 gives 0.
        this.indexSelected = indexSelected == this.indexSelected || indexSelected > getCount() || indexSelected < -1 ? -1 : indexSelected;
        // Redraws the list so the old and new rows swap their selected look.
        notifyDataSetChanged();
    }

    // 已选择的充值项
    public RechargeEntity.RechargeItemEntity getSelectedItem() {
        return getItem(this.indexSelected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_recharge, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bindData(getItem(position), indexSelected == position);

        return convertView;
    }

    public class ViewHolder {

        private View layout;
        private TextView tv_amount;
        private TextView tv_discount;

        public ViewHolder(View layout) {
            // Selection state is set on this inner container, not on the inflated root, and on the
            // amount text, so selector drawables and colors on those views follow it.
            this.layout = layout.findViewById(R.id.layout_recharge_item);
            tv_amount = (TextView) layout.findViewById(R.id.tv_recharge_amount);
            tv_discount = (TextView) layout.findViewById(R.id.tv_recharge_discount);
        }

        public void bindData(RechargeEntity.RechargeItemEntity data, boolean isSelected) {
            tv_amount.setSelected(isSelected);
            layout.setSelected(isSelected);
            tv_amount.setText(data.getRechargeAmount() + "元");
            // A discount of 0 hides the bonus line; otherwise the line shows the total received
            // after recharging.
            if (data.getRechargeDiscountAmount() == 0) {
                tv_discount.setVisibility(View.GONE);
            } else {
                tv_discount.setVisibility(View.VISIBLE);
                tv_discount.setText("得" + data.getAfterRechargeTotalAmount());
            }
        }
    }
}
