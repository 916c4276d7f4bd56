/*
 * Shows a user's coupons, either for browsing or, in select mode, for picking one for an order.
 * Each row's ViewHolder binds the price, name, hour requirement, deadline and tag image, and greys
 * the row when the coupon's status does not count as usable. In select mode, a tap on a usable
 * coupon stores it in selectedCoupon and refreshes the list. It then returns the coupon to the
 * host Activity as the result and finishes that Activity. The radio button marks the row whose
 * coupon ID matches selectedCoupon.
 */
package com.velvovex.hirecar.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.CouponItem;
import com.velvovex.hirecar.utils.DialogToastUtils;

public class CouponListAdapter extends BaseListAdapter<CouponItem> {

    /**
     * Selection is compared by getCouponID, so a coupon passed in from another screen matches its
     * row by ID rather than by identity; null means none is selected.
     */
    private CouponItem selectedCoupon;
    /**
     * Fixed when the adapter is built, since no setter changes it, so every row uses the same
     * mode.
     */
    private boolean isSelectMode = false;

    public CouponListAdapter(Context context, boolean isSelectMode, CouponItem coupon) {
        super(context);
        this.isSelectMode = isSelectMode;
        this.selectedCoupon = coupon;
    }

    public CouponItem getSelectedCoupon() {
        return selectedCoupon;
    }

    public void setSelectedCoupon(CouponItem coupon) {
        this.selectedCoupon = coupon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_coupon, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CouponItem data = getItem(position);
        if (data != null) {
            holder.bindData(data);
        }
        return convertView;
    }

    class ViewHolder {
        TextView priceView;
        TextView nameView;
        TextView timerRequireView;
        TextView deadlineView;
        RadioButton couponCheckedView;
        ImageView tagImageView;
        View layout;

        ViewHolder(View layout) {
            this.layout = layout;
            priceView = (TextView) layout.findViewById(R.id.coupon_price);
            nameView = (TextView) layout.findViewById(R.id.coupon_name);
            timerRequireView = (TextView) layout.findViewById(R.id.coupon_timerequire);
            deadlineView = (TextView) layout.findViewById(R.id.coupon_deadline);
            couponCheckedView = (RadioButton) layout.findViewById(R.id.coupon_checked);
            tagImageView = (ImageView) layout.findViewById(R.id.coupon_tag);
        }

        void bindData(final CouponItem data) {
            // An empty hour string, or one starting with "0", shows the default requirement text
            // instead of the formatted hour count.
            if(TextUtils.isEmpty(data.getNeedHourString())
                    || data.getNeedHourString().startsWith("0")){
                timerRequireView.setText(R.string.coupon_item_time_request_default);
            }else {
                timerRequireView.setText(mContext.getString(R.string.coupon_item_time_request,data.getNeedHourString()));
            }
            // Order-relative coupons are judged by their order status, and all others by their
            // general status.
            updateView(data.isRelativeToOrder() ? data.getOrderValid() : data.getValid());
            deadlineView.setText(mContext.getString(R.string.coupon_item_period_of_validity)
                    .concat(data.getEndTime()));
            SpannableStringBuilder ssb = new SpannableStringBuilder(
                    mContext.getString(R.string.unit_symbol_yuan));
            // The size span covers only the currency symbol. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
            // appended space and amount at the view's own text size.
            ssb.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(
                    R.dimen.title_listitem_15sp)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" " + data.getAmount());
            priceView.setText(ssb);
            nameView.setText(data.getName());
            if (isSelectMode) {
                // mContext must be an Activity here, because the click handler casts it in order
                // to set the result and finish.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.isValidForOrder()) {
                            selectedCoupon = data;
                            // The refresh redraws the radio buttons against the new selection
                            // before the screen closes.
                            notifyDataSetChanged();
                            Intent intent = new Intent();
                            intent.putExtra("coupon", data);
                            intent.putExtra("key_has_avalable_coupon", true);
                            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                            ((Activity) mContext).finish();
                        } else {
                            DialogToastUtils.showToast(mContext, R.string.toast_coupon_disable);
                        }
                    }
                });
                // Only coupons valid for the order show a radio button at all.
                couponCheckedView.setVisibility(data.isValidForOrder() ? View.VISIBLE : View.GONE);
                couponCheckedView.setChecked((selectedCoupon != null)
                        && selectedCoupon.getCouponID().equals(data.getCouponID()));
            } else {
                couponCheckedView.setVisibility(View.GONE);
            }
            tagImageView.setImageResource(data.getCouponTagResource());
        }

        private void updateView(String status) {
            // A status counts as usable when it equals "400" or when CouponItem.isValidForOrder
            // accepts it. Usable rows get the main colour behind the price and black text; all
            // others get grey.
            boolean isCanUse = "400".equals(status) || CouponItem.isValidForOrder(status);
            priceView.setBackgroundColor(isCanUse ? mContext.getResources().getColor(
                    R.color.blue_main)
                    : mContext.getResources().getColor(R.color.gray_divider));
            int textColor = mContext.getResources().getColor(R.color.gray_new_version2);
            deadlineView.setTextColor(isCanUse ? mContext.getResources().getColor(R.color.black)
                    : textColor);
            nameView.setTextColor(isCanUse ? mContext.getResources().getColor(R.color.black)
                    : textColor);
        }
    }
}
