/*
 * Shows a map centred on the device's current position, with a marker that follows location fixes.
 * initMap sets up the map once: it turns off the zoom, tilt, rotate and locate controls, registers
 * this activity for map events, sets it as the map's location source and adds a wide mask circle.
 * When the map activates the location source, activate starts network location updates; each good
 * fix moves or creates the position marker and animates the camera to it. onPause calls deactivate
 * to stop and destroy the location manager, and the MapView is given each lifecycle call it needs.
 * Several map callbacks are left empty.
 */
package com.velvovex.hirecar.ui.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.velvovex.hirecar.R;
import com.velvovex.hirecar.ui.BaseActivity;

/**
 * 停车点界面地图显示界面
 * 
 */

public class Act_ParkingStationMap extends BaseActivity
        implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,
        AMap.InfoWindowAdapter, AMap.OnMarkerClickListener,LocationSource, AMapLocationListener,
        AMap.OnMapClickListener {
    private TextView tv_title;
    private ImageView iv_back,iv_locate;
    private MapView view_map;
    private AMap aMap;
    private boolean isMarkerClick = false;
    private Marker infoWindowMarker,searchResultMarker;
    /**
     * Set by activate and cleared by deactivate; while it is null, onLocationChanged ignores
     * fixes.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created in activate only if absent; deactivate destroys it and nulls it so a later activate
     * builds a new one.
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Stays null until the first good fix, so the locate button does nothing before then.
     */
    private Marker mMyposMarker;
    /**
     * City name taken from the latest accepted fix.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_parkingstation);
        view_map = (MapView) findViewById(R.id.mapview);
        // The MapView must get onCreate with the saved state before initMap calls getMap; the
        // other lifecycle overrides forward the matching calls.
        view_map.onCreate(savedInstanceState);
        initViews();
        initMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        view_map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        view_map.onPause();
        // Location updates stop while the screen is paused.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        view_map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        view_map.onDestroy();
    }
    /**
     * 初始化地图
     */
    private void initMap() {
        // The guard keeps listeners and the mask circle from being added twice.
        if (aMap == null) {
            aMap = view_map.getMap();
            UiSettings mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setTiltGesturesEnabled(false);
            mUiSettings.setMyLocationButtonEnabled(false);
            mUiSettings.setRotateGesturesEnabled(false);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setLocationSource(this);
            aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器  
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            //初始化时添加一个默认的遮罩覆盖物
            aMap.addCircle(new CircleOptions().center(new LatLng(34.259458,108.947001))
            .strokeWidth(0)
            .radius(3400000)
            .fillColor(getResources().getColor(R.color.map_masking_bg)));
            
        }
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.top_title_title);
        iv_back = (ImageView) findViewById(R.id.top_title_back);
        tv_title.setText(R.string.title_parking);
        iv_back.setOnClickListener(this);
        iv_locate = (ImageView) findViewById(R.id.iv_locate);
        iv_locate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_title_back:
            finish();
            break;
        case R.id.iv_locate:
            if (mMyposMarker != null) {
                changeCamera(mMyposMarker.getPosition());
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public void onMapLoaded() {
        
    }

    /**
     * Returning false leaves the click to the map's default marker handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Each call inflates a new item view and passes it through render.
        View infoContent = getLayoutInflater().inflate(
                R.layout.parkstation_item, null);
        render(marker, infoContent);
        return infoContent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View infoContent = getLayoutInflater().inflate(
                R.layout.parkstation_item, null);
        render(marker, infoContent);
        return infoContent;
    }

    private void render(Marker marker, View infoContent) {
        final TextView stationName = (TextView) infoContent
                .findViewById(R.id.tv_station_name);
        TextView stationAddress = (TextView) infoContent
                .findViewById(R.id.tv_station_address);
        TextView distance = (TextView) infoContent
                .findViewById(R.id.tv_distance);
        TextView parkingPrice = (TextView) infoContent
                .findViewById(R.id.tv_parking_price);
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is used only while the source is active and the fix's error code is 0.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getAMapException().getErrorCode() == 0) {
                LatLng latLng = new LatLng(amapLocation.getLatitude(),
                        amapLocation.getLongitude());
                // The existing marker is reused, so only one position marker is ever added.
                if (mMyposMarker != null) {
                    mMyposMarker.setPosition(latLng);
                }else {
                    createMyPointMarker(latLng);
                }
                city = amapLocation.getCity();
                // Every accepted fix recentres the camera, so a manual pan is undone by the next
                // update.
                changeCamera(latLng);
            }
        }
    }
    /**
     * 移动镜头到当前的位置
     * 
     * @param latlng
     */
    private void changeCamera(LatLng latlng) {
        // The camera moves to the target point at zoom 16 with no tilt and no bearing.
        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latlng, 16, 0, 0));
        aMap.animateCamera(update);
    }

    /**
     * 自定义一个图钉，并且设置图标，当我们点击图钉时，显示设置的信息
     * 
     * @param locationPoint
     *            我们的位置
     */
    private void createMyPointMarker(LatLng locationPoint) {
        // An anchor of 0.5, 0.5 centres the icon on the point instead of putting its bottom edge
        // there.
        mMyposMarker = aMap
                .addMarker(new MarkerOptions().position(locationPoint)
                        .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_mypos)));
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mAMapLocationManager == null) {
            // Uses network positioning, with updates at least 5000 ms and 10 m apart, delivered to
            // this activity.
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // Location API定位采用GPS和网络混合定位方式
            // 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
            mAMapLocationManager.requestLocationData(
                    LocationProviderProxy.AMapNetwork, 5000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            // Updates are removed before the manager is destroyed; the field is nulled whether or
            // not it existed.
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onMapClick(LatLng latLng) {
    }
}
