/*
 * Shows the message list, with each row giving the message text and its creation time. New
 * messages get black text and the rest grey. readAllMessage calls readMessage on every item in
 * mArrayList, and the colours change the next time rows are bound.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.MsgListEntity;

public class MsgListAdapter extends BaseListAdapter<MsgListEntity.MsgEntity> {

    public MsgListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.msgcenter_item, null);
            holder = new MsgViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
        }
        // Every row is bound without a null check, so each position must hold an item.
        holder.bindData(getItem(position));
        return convertView;
    }

    /**
     * mark every message as read
     */
    public void readAllMessage(){
        // Views are not refreshed here; the caller must redraw the list, for example with
        // notifyDataSetChanged, to show the grey text.
        for (MsgListEntity.MsgEntity item : mArrayList) {
            item.readMessage();
        }
    }

    class MsgViewHolder {
        private TextView tvMsgContent;
        private TextView tvMsgCreateTime;
        private MsgListEntity.MsgEntity data;

        MsgViewHolder(View layout) {
            tvMsgContent = (TextView) layout.findViewById(R.id.tv_msg_content);
            tvMsgCreateTime = (TextView) layout.findViewById(R.id.tv_msg_create_time);
            // The white item background is set once, when the row is created.
            layout.findViewById(R.id.layout_tab).setBackgroundResource(R.drawable.bg_order_item_white);
        }

        void bindData(MsgListEntity.MsgEntity data) {
            this.data = data;
            tvMsgContent.setTextColor(mContext.getResources().getColor(data.isNewMsg() ?
                    R.color.black : R.color.gray_new_version2));
            tvMsgContent.setText(data.getContent());
            tvMsgCreateTime.setText(data.getCreateTime());
        }

    }
}
