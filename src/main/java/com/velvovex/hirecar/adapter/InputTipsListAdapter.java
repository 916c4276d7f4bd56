/*
 * Lists location search suggestions, one row per tip, showing its name and district. getView
 * recycles rows through a ViewHolder kept in the view tag. Every row gets the same leading icon,
 * chosen by the adapter-wide isNearBy flag.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.TipItemEntity;

public class InputTipsListAdapter extends BaseListAdapter<TipItemEntity> {

    /**
     * Defaults to true, so rows show the locate icon until the caller switches to the history
     * icon.
     */
    private boolean isNearBy = true;

    public InputTipsListAdapter(Context context) {
        super(context);
    }

    /**
     * @param isNearBy
     *            chooses the little icon shown for each item
     */
    public void setIsNearBy(boolean isNearBy) {
        // Only rows bound after this call change their icon. Rows already on screen keep theirs
        // until the list is redrawn, for example by notifyDataSetChanged.
        this.isNearBy = isNearBy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TipItemEntity data = getItem(position);
        // A null item leaves the recycled row's previous text in place.
        if (data != null) {
            holder.bindData(data);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView distanceView;
        public TextView visibleCarView;
        public ImageView imageView;

        ViewHolder(View layout) {
            imageView = (ImageView) layout.findViewById(R.id.search_image);
            nameView = (TextView) layout.findViewById(R.id.search_item_name);
            addressView = (TextView) layout.findViewById(R.id.search_item_address);
            distanceView = (TextView) layout.findViewById(R.id.search_item_distance);
            visibleCarView = (TextView) layout.findViewById(R.id.search_item_visablecar);
            // The distance and visible-car fields are hidden once per row, and this adapter never
            // shows them again.
            distanceView.setVisibility(View.GONE);
            visibleCarView.setVisibility(View.GONE);

        }

        void bindData(TipItemEntity data) {
            if (isNearBy) {
                imageView.setImageResource(R.drawable.search_locate);
            } else {
                imageView.setImageResource(R.drawable.search_history);
            }
            nameView.setText(data.getName());
            addressView.setText(data.getDistrict());
        }
    }

}
