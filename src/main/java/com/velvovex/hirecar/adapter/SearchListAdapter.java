/*
 * Lists StationEntity search results; each row shows the station's name, its street, the walking
 * distance, a count line and a flag. One adapter-wide flag, isOriginPlace, switches every row
 * between origin and destination mode. Origin mode shows the distance and the usable-car count,
 * and destination mode hides both. Changing the flag affects rows only as they are next bound.
 */
package com.velvovex.hirecar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.bean.StationEntity;
import com.velvovex.hirecar.utils.CommonUtils;

public class SearchListAdapter extends BaseListAdapter<StationEntity> {

    /**
     * Starts in origin mode until setIsOriginPlace changes it.
     */
    private boolean isOriginPlace = true;
    public SearchListAdapter(Context context) {
        super(context);

    }

    /**
     * @Description 是否是出发地选择项 
     * @return true:出发地；false:目的地
     */
    public boolean isOriginPlace() {
        return isOriginPlace;
    }

    /**
     * @Description 设置当前是否是出发地选择项
     * @param isOriginPlace true:出发地；false:目的地
     */
    public void setIsOriginPlace(boolean isOriginPlace) {
        this.isOriginPlace = isOriginPlace;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_list_item, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        StationEntity item = getItem(position);
        // A null item leaves the recycled view showing whatever it was last bound to.
        if (item!=null) {
            holder.bindData(item);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView addressView;
        public TextView distanceView;
        public TextView visiableCarCount;
        public TextView remoteFlag;

        ViewHolder(View layout) {
            imageView = (ImageView) layout.findViewById(R.id.search_image);
            nameView = (TextView) layout.findViewById(R.id.search_item_name);
            addressView = (TextView) layout.findViewById(R.id.search_item_address);
            distanceView = (TextView) layout.findViewById(R.id.search_item_distance);
            visiableCarCount = (TextView) layout.findViewById(R.id.search_item_visablecar);
            remoteFlag = (TextView) layout.findViewById(R.id.search_item_remoteflag);
        }
        
        /** 
         * @Title: bindData 
         * @Description: 数据绑定到视图控件
         * @param data 
         */
        void bindData(StationEntity data) {
             imageView.setImageResource(R.drawable.search_locate);
             nameView.setText(data.getStationName());
             addressView.setText(data.getStreet());
             // The walk distance goes through CommonUtils.convertm2km1f and is appended to the
             // distance_by_me prefix string.
             distanceView.setText(mContext.getString(R.string.distance_by_me) + CommonUtils.convertm2km1f(data.getWalkDistance()));
             // In destination mode the text is still set, to the parking-space count, even though
             // the view is hidden just below.
             visiableCarCount.setText(isOriginPlace?data.getUsableRentalCarString(mContext):data.getParkingSpaceCountString(mContext));
             
             if (isOriginPlace) {
                distanceView.setVisibility(View.VISIBLE);
                visiableCarCount.setVisibility(View.VISIBLE);
            }
             else {
                distanceView.setVisibility(View.GONE);
                visiableCarCount.setVisibility(View.GONE);
            }
             
             // The flag is visible only for stations where isReturnOriginPlace is false.
             remoteFlag.setVisibility(data.isReturnOriginPlace()?View.GONE:View.VISIBLE);
        }
    }

}
