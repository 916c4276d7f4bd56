/*
 * Shows each activity as one banner image in a list. getView recycles rows through a ViewHolder
 * kept in the view tag. The holder sizes the image once, when the row is created. bindData loads
 * the item's thumbnail with Glide and falls back to a default drawable while loading or on error.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.ActivityEntity;
import com.velvovex.hirecar.utils.ScreenUtils;

public class ActivitiesAdapter extends BaseListAdapter<ActivityEntity> {

    public ActivitiesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activities_item_image, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActivityEntity data = getItem(position);
        // A null item leaves the recycled row showing whatever image it last had.
        if (data != null) {
            holder.bindData(data);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;

        public ViewHolder(View layout) {
            imageView = (ImageView) layout.findViewById(R.id.activities_item_image);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // The width is the screen width minus 10dp on each side. For example, a 1080px screen
            // at density 3 gives 1080 - 30 * 2 = 1020px, and the next line then gives 1020 * 6 /
            // 17 = 360px, with integer division truncating any remainder.
            layoutParams.width = ScreenUtils.getWidth(mContext) - ScreenUtils.dp2px(mContext, 10) * 2; // resize
            // keep a 17:6 aspect ratio
            layoutParams.height = layoutParams.width * 6 / 17;
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
        }

        public void bindData(ActivityEntity data) {
            Glide.with(mContext).load(data.getThumb()).placeholder(R.drawable.activities_default)
                    .error(R.drawable.activities_default).into(imageView);
        }
    }
}
