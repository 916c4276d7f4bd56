/*
 * Models a rental station as parsed from the server and draws it on an AMap map. Counts and
 * coordinates arrive as strings and are parsed on demand, and the display helpers fall back to a
 * no-car text or zero when parsing fails. The static updateStationMarker inflates the main_marker
 * layout and passes it to the instance method. That method creates the station's Marker on first
 * use, picks the icon by return type, availability and selection, snapshots the view as the marker
 * icon and sets the z-order. setNewStation lets an existing object take on fresh data from a newer
 * copy.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.network.BaseEntity;

import java.util.ArrayList;

/**
 * 租赁点信息
 */
public class StationEntity extends BaseEntity implements Comparable<StationEntity> {

    private ArrayList<String> bigImages;
    private ArrayList<String> images;

    private Marker stationMarker;
    private StationDiscount stationDiscount;

    private String totalRentalCarCount; // 总的车辆数目
    private String onlineRentalCarCount;

    public StationDiscount getStationDiscount() {
        return stationDiscount;
    }

    public String getTotalRentalCarCount() {
        return totalRentalCarCount;
    }

    public String getOnlineRentalCarCount() {
        return onlineRentalCarCount;
    }

    public String getStrLatitude() {
        return latitude;
    }

    public String getStrLongitude() {
        return longitude;
    }

    /**
     * Copies the data fields of a newer copy of the same station but leaves stationMarker,
     * stationDiscount and isSelected untouched, so a station already on the map keeps its marker
     * and selection. The image lists are shared with the source, not duplicated, and reading them
     * through the getters turns null into empty lists.
     */
    public void setNewStation(StationEntity station) {
        currentTime = station.getCurrentTime();
        rentalStationID = station.getStationID();
        name = station.getStationName();
        latitude = station.getStrLatitude();
        longitude = station.getStrLongitude();
        street = station.getStreet();
        totalRentalCarCount = station.getTotalRentalCarCount();
        onlineRentalCarCount = station.getOnlineRentalCarCount();
        usableRentalCarCount = station.getUsableRentalCarCount();
        parkingSpaceCount = station.getParkingSpaceCount();
        bigImages = station.getBigImages();
        images = station.getImages();
        walkDistance = station.getWalkDistance();
        backType = station.backType;
    }

    /**
     * 时间，用于排序
     */
    private long currentTime;

    public long getCurrentTime() {
        return currentTime;
    }

    @Override
    public int compareTo(StationEntity another) {
        // The arguments are swapped so that a larger currentTime sorts first. Times 200 and 100
        // order as 200, 100, putting the newest station at the head.
        return Long.compare(another.getCurrentTime(), getCurrentTime());
    }

    public int getBackType() {
        return backType;
    }

    public boolean isReturnOriginPlace() {
        // 600 is the back type the field comment gives for returning the car where it was picked
        // up. Other values select the remote icon set in updateStationMarker.
        return getBackType() == 600;
    }

    /**
     * 停车空位
     */
    private String parkingSpaceCount;

    public String getParkingSpaceCount() {
        return parkingSpaceCount;
    }

    public boolean hasParkingSpace() {
        boolean hasSpace = false;
        try {
            // Null, empty or non-numeric counts fail to parse and count as no space, the same as
            // zero.
            hasSpace = Integer.parseInt(getParkingSpaceCount()) > 0;

        } catch (Exception e) {

        }
        return hasSpace;
    }

    public String getParkingSpaceCountString(Context context) {
        String str = "";
        try {
            // A count of 0 or less, and an unparsable value, both produce the no-car text.
            // Otherwise the raw count string, such as "4", is passed unchanged into the
            // parking-space text.
            int count = Integer.parseInt(getParkingSpaceCount());
            if (count <= 0) {
                str = context.getString(R.string.search_item_no_car);
            } else {
                str = context.getString(R.string.search_item_no_parkingspace, getParkingSpaceCount());
            }
        } catch (Exception e) {
            str = context.getString(R.string.search_item_no_car);
        }
        return str;
    }

    /**
     * 步行距离
     */
    private double walkDistance;

    public double getWalkDistance() {
        return walkDistance;
    }

    /**
     * 所在街道
     */
    private String street;

    public String getStreet() {
        return street;
    }

    /**
     * 租赁站名称
     */
    private String name;

    public String getStationName() {
        return name;
    }

    /**
     * 经度
     */
    private String longitude;

    public double getLongitude() {
        double num = 0;
        try {
            // Falls back to 0 when the string is null or not a number, so that axis reads as 0
            // instead of the call failing.
            num = Double.parseDouble(longitude);
        } catch (Exception e) {

        }
        return num;
    }

    /**
     * 纬度
     */
    private String latitude;

    public double getLatitude() {
        double num = 0;
        try {
            num = Double.parseDouble(latitude);
        } catch (Exception e) {

        }
        return num;
    }

    /**
     * 租赁站ID
     */
    private String rentalStationID;

    public String getStationID() {
        return rentalStationID;
    }

    // 还车类型，600=原地还车
    private int backType;

    /**
     * 租赁站可用车辆数目
     */
    private String usableRentalCarCount;

    public String getUsableRentalCarCount() {
        return usableRentalCarCount;
    }

    public String getUsableRentalCarString(Context context) {
        String str = "";
        try {
            int count = Integer.parseInt(getUsableRentalCarCount());
            if (count <= 0) {
                str = context.getString(R.string.search_item_no_car);
            } else {
                str = context.getString(R.string.search_item_car_count, getUsableRentalCarCount());
            }
        } catch (Exception e) {
            str = context.getString(R.string.search_item_no_car);
        }
        return str;
    }

    /**
     * Creates and keeps an empty list on first access, so callers never see null.
     */
    public ArrayList<String> getBigImages() {
        if (bigImages == null) {
            bigImages = new ArrayList<String>();
        }
        return bigImages;
    }

    public ArrayList<String> getImages() {
        if (images == null) {
            images = new ArrayList<String>();
        }
        return images;
    }

    /**
     * Only changes which icon updateStationMarker picks. Setting it does not redraw anything until
     * that method runs again.
     */
    private boolean isSelected;

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Marker getStationMarker() {
        return stationMarker;
    }

    public void setStationMarker(Marker marker) {
        stationMarker = marker;
    }

    /**
     * 更新地图标志
     *
     * @param showCarType 0=显示可用车辆，其他=显示停车空位
     * @return 返回当前位置标志
     */
    public Marker updateStationMarker(AMap aMap, View view, int showCarType) {
        /** 添加租赁点到地图上 */
        if (stationMarker == null) {
            // The marker is created once and reused on later calls, so repeated redraws update it
            // in place. Anchor 0.5, 0.5 centres the icon on the station position.
            MarkerOptions markerOption = new MarkerOptions()
                    .anchor(0.5f, 0.5f).draggable(true).period(50);
            stationMarker = aMap.addMarker(markerOption);
        }
        // Storing the station as the marker object lets a marker event lead back to this entity.
        // The station ID serves as title and the street as snippet.
        stationMarker.setObject(this);
        stationMarker.setTitle(getStationID());
        stationMarker.setSnippet(getStreet());
        ImageView iv_site = (ImageView) view.findViewById(R.id.icon_parking);
        ImageView iv_sale = (ImageView) view.findViewById(R.id.iv_site_sale);
        // showCarType 0 judges availability by usable cars and any other value by free parking
        // spaces, so one icon set can show either measure.
        final boolean hasCar = showCarType == 0 ? hasCar() : hasParkingSpace();
        // Selected stations get the same selected icons whatever their return type. Only the
        // unselected icons differ, with _remote variants for stations that are not
        // return-to-origin.
        if (isReturnOriginPlace()) {
            if (!hasCar && !isSelected) {
                iv_site
                        .setImageResource(R.drawable.ic_nocar);
            } else if (!hasCar && isSelected) {
                iv_site
                        .setImageResource(R.drawable.ic_nocar_selected);
            } else if (hasCar && isSelected) {
                iv_site
                        .setImageResource(R.drawable.ic_hascar_selected);
            } else if (hasCar && !isSelected) {
                iv_site
                        .setImageResource(R.drawable.ic_hascar);
            }
        } else {
            if (!hasCar && !isSelected) {
                iv_site
                        .setImageResource(R.drawable.ic_nocar_remote);
            } else if (!hasCar && isSelected) {
                iv_site
                        .setImageResource(R.drawable.ic_nocar_selected);
            } else if (hasCar && isSelected) {
                iv_site
                        .setImageResource(R.drawable.ic_hascar_selected);
            } else if (hasCar && !isSelected) {
                iv_site
                        .setImageResource(R.drawable.ic_hascar_remote);
            }
        }

        // The sale badge shows only in car mode, so it stays hidden while parking spaces are
        // displayed, even for a discounted station.
        if (stationDiscount.isSiteDiscount() && showCarType == 0) {
            iv_sale.setVisibility(View.VISIBLE);
        } else {
            iv_sale.setVisibility(View.GONE);
        }
        // Applying the weight on every redraw means a changed count moves the marker up or down in
        // the stack.
        stationMarker.setZIndex(getZWeight(showCarType == 0));
        stationMarker.setPosition(new LatLng(getLatitude(), getLongitude()));
        // The icon is rendered from the view, so both image changes above must come before this
        // call.
        stationMarker.setIcon(BitmapDescriptorFactory.fromView(view));
        return stationMarker;
    }

    /**
     * @return Z轴权重：可用车辆数目（或停车空位）乘以1000，加上站点ID除以1000
     */
    private float getZWeight(boolean hasCar) {
        // Counts dominate the ordering. 3 usable cars at station 12345 give 3 * 1000 + 12345 /
        // 1000 = 3000 + 12 = 3012. For IDs below 1,000,000 the ID term only orders stations with
        // equal counts. The count and ID strings must be integers.
        int countWeight = Integer.parseInt(hasCar ? getUsableRentalCarCount() : getParkingSpaceCount()) * 1000;
        int idWeight = Integer.parseInt(getStationID()) / 1000;
        return countWeight + idWeight;
    }

    /**
     * 用指定图片简单创建marker
     */
    public void createSimpleImageMarker(AMap aMap, int drawableId) {
        // Like updateStationMarker it reuses an existing marker, but the icon comes straight from
        // a drawable resource and the z-index is left as it is.
        if (stationMarker == null) {
            MarkerOptions markerOption = new MarkerOptions()
                    .anchor(0.5f, 0.5f).draggable(true).period(50);
            stationMarker = aMap.addMarker(markerOption);
        }
        stationMarker.setObject(this);
        stationMarker.setTitle(getStationID());
        stationMarker.setSnippet(getStreet());
        stationMarker.setPosition(new LatLng(getLatitude(), getLongitude()));
        stationMarker.setIcon(BitmapDescriptorFactory.fromResource(drawableId));
    }

    public void removeMarker() {
        // Requires a marker created by one of the methods above or handed over through
        // setStationMarker.
        stationMarker.destroy();
    }

    public boolean hasCar() {
        // Unlike hasParkingSpace this has no fallback, so the usable count must be an integer
        // string.
        return Integer.parseInt(getUsableRentalCarCount()) > 0;
    }

    /**
     * 加载marker布局并更新租赁点的地图标志
     *
     * @return 传入的租赁点
     */
    public static StationEntity updateStationMarker(StationEntity station, AMap aMap, Context context, int showCarType) {
        // A fresh layout is inflated on every call, so each station renders into its own view
        // before the snapshot is taken.
        View mMainMarkerView = LayoutInflater.from(context).inflate(R.layout.main_marker, null);
        station.updateStationMarker(aMap, mMainMarkerView, showCarType);
        return station;
    }
}
