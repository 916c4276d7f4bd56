/*
 * Shows the fixed reasons from the recommandsite_reason string array, with one selectable row. The
 * array is kept in content and also loaded as the base list's items. Rows are bound from content
 * by position, and selectionIndex, -1 for none, marks the highlighted row.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovex.hirecar.R;

import java.util.Arrays;

public class RecommandSlelectReasonAdapter extends BaseListAdapter<String> {
    private int selectionIndex = -1; // 用来标记被选中的行

    private String[] content;

    public RecommandSlelectReasonAdapter(Context context) {
        super(context);
        content = context.getResources().getStringArray(R.array.recommandsite_reason);
        addItems(Arrays.asList(content));
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    public void setSelectionIndex(int selectionIndex) {
        // Only stores the index; the list shows the change the next time it binds its rows.
        this.selectionIndex = selectionIndex;
    }

    public String getSelectedContent() {
        // Any index outside the array, including the default -1, yields an empty string.
        if (selectionIndex >= 0 && selectionIndex < content.length)
            return content[selectionIndex];
        else return "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Passing the parent with false lets the row take layout params from the list without
            // being attached to it.
            convertView = mInflater.inflate(R.layout.recommand_reason_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (content.length > 0) {
            // The text comes from content rather than getItem, and the selected icon appears only
            // where position equals selectionIndex.
            holder.bindData(content[position], position == selectionIndex ? true : false);
        }

        return convertView;
    }

    class ViewHolder {
        public TextView tv_title;
        public ImageView iv_select;

        public ViewHolder(View layoutView) {
            tv_title = (TextView) layoutView.findViewById(R.id.tv_reason);
            iv_select = (ImageView) layoutView.findViewById(R.id.iv_reason_selector);
        }

        public void bindData(String string, boolean isSelect) {
            tv_title.setText(string);
            iv_select.setImageResource(isSelect ? R.drawable.ic_reason_selected : R.drawable.ic_reason_normal);
        }

    }

}
