/*
 * Draws a driving route on an AMap map through the library's route overlay. It replaces only the
 * line colour and the start and end markers with the app's own.
 */
package com.velvovex.hirecar.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.velvovex.hirecar.R;

public class MyDrivingRouteOverlay extends DrivingRouteOverlay {

    public MyDrivingRouteOverlay(Context context, AMap amap, DrivePath drivePath, LatLonPoint latLonPoint, LatLonPoint latLonPoint2) {
        super(context, amap, drivePath, latLonPoint, latLonPoint2);
    }

    /*
    * 自定义路线颜色
    * */
    @Override
    protected int getDriveColor() {
        // The hex string has no alpha part, so the parsed ARGB value is fully opaque.
        return Color.parseColor("#0096ff");
    }

    //自定义起点和终点图标
    @Override
    protected void addStartAndEndMarker() {

        // The marker is stored in the inherited startMarker field rather than a local, so it stays
        // tied to the overlay. It sits at startPoint with the ic_mypos icon.
        startMarker = this.mAMap.addMarker((new MarkerOptions())
                .position(this.startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos))
                .title("起点"));

        // The end marker is placed at endPoint with the drawable named transparent as its icon. It
        // is kept in the inherited endMarker field.
        endMarker = this.mAMap.addMarker((new MarkerOptions())
                .position(this.endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent))
                .title("终点"));

    }

}
