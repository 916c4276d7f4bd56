/*
 * Lists invoices with their creation time, amount, and a status coloured by outcome. getView works
 * out where the row sits in the list as bit flags and passes them to bindData. bindData shows the
 * top line on the first row, the bottom line on the last row, and a divider on every row that is
 * not last.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.InvoiceListEntity;

public class InvoiceListAdapter extends BaseListAdapter<InvoiceListEntity.InvoiceEntity> {

    public InvoiceListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_invoice, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Bit 1 marks the first row, bit 2 the last row, and bit 4 any row that is not last. In a
        // three-item list, positions 0, 1 and 2 get 5, 4 and 2. A single item gets 1 | 2 = 3,
        // which shows both outer lines and no divider.
        int tag = 0;
        if (position == 0) {
            tag |= 1;
        }

        if (position == getCount() - 1) {
            tag |= 2;
        } else {
            tag |= 4;
        }
        // The flags are recomputed on every call, so a recycled row's lines follow its new
        // position.
        holder.bindData(getItem(position), tag);
        return convertView;
    }

    public class ViewHolder {
        TextView tv_createTime;
        TextView tv_status;
        TextView tv_amount;
        View line_top;
        View line_bottom;
        View line_divider;

        public ViewHolder(View layout) {
            tv_createTime = (TextView) layout.findViewById(R.id.tv_invoice_createtime);
            tv_status = (TextView) layout.findViewById(R.id.tv_invoice_status);
            tv_amount = (TextView) layout.findViewById(R.id.tv_invoice_amount);
            line_top = layout.findViewById(R.id.line_top);
            line_bottom = layout.findViewById(R.id.line_bottom);
            line_divider = layout.findViewById(R.id.line_divider);
        }

        public void bindData(InvoiceListEntity.InvoiceEntity data, int tag) {
            tv_createTime.setText(data.getCreateTime());
            tv_amount.setText(mContext.getString(R.string.invoice_item_amount, data.getAmount()));
            SpannableStringBuilder ssb = new SpannableStringBuilder(data.getStatusString(mContext));
            // Successful invoices show their status in black, and all others in the dark red
            // colour.
            ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(data
                    .isInvoiceSuccess() ? R.color.black : R.color.red_drak_version2)), 0, ssb
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_status.setText(ssb);
            line_top.setVisibility((tag & 0x1) == 0x1 ? View.VISIBLE : View.GONE);
            line_bottom.setVisibility((tag & 0x2) == 0x2 ? View.VISIBLE : View.GONE);
            line_divider.setVisibility((tag & 0x4) == 0x4 ? View.VISIBLE : View.GONE);
        }
    }

}
