/*
 * Lists cancellation reasons as rows that toggle on tap. Each entity's selected flag holds the
 * choice, so several reasons can be selected at once, and the choice survives row recycling
 * because getView reapplies it.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.ConfigurationOptionEntity;

public class CancelReasonAdapter extends BaseListAdapter<ConfigurationOptionEntity.CancelReasonEntity> {

    public CancelReasonAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfigurationOptionEntity.CancelReasonEntity data = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_cancelreason, null);
        }
        // The tag is reset to the current item on every call, so a recycled row's click acts on
        // the item it now shows.
        convertView.setTag(data);

        TextView textView = (TextView) convertView.findViewById(R.id.tv_cancelorder_reason);
        textView.setText(data.getContent());
        convertView.setSelected(data.isSelected());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigurationOptionEntity.CancelReasonEntity data =
                        (ConfigurationOptionEntity.CancelReasonEntity) v.getTag();
                // Both flags flip from the view's current state, which keeps the entity and the
                // row in step.
                data.setSelected(!v.isSelected());
                v.setSelected(!v.isSelected());
            }
        });
        return convertView;
    }

}
