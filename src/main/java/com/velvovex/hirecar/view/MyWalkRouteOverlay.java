/*
 * Draws a walking route on an AMap map through the library's walk overlay. It replaces the line
 * colour and the start and end markers, matching the driving overlay.
 */
package com.velvovex.hirecar.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.velvovex.hirecar.R;

public class MyWalkRouteOverlay extends WalkRouteOverlay {

    public MyWalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint latLonPoint, LatLonPoint latLonPoint2) {
        super(context, aMap, walkPath, latLonPoint, latLonPoint2);
    }

    @Override
    protected int getWalkColor() {
        // This is the same opaque colour as the driving route, so both route kinds look alike.
        return Color.parseColor("#0096ff");
    }

    //自定义起点和终点图标
    @Override
    protected void addStartAndEndMarker() {

        // The marker is stored in the inherited startMarker field. It sits at startPoint with the
        // ic_mypos icon.
        startMarker = this.mAMap.addMarker((new MarkerOptions())
                .position(this.startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mypos))
                .title("起点"));

        // The end marker uses the drawable named transparent at endPoint and is kept in the
        // inherited endMarker field.
        endMarker = this.mAMap.addMarker((new MarkerOptions())
                .position(this.endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent))
                .title("终点"));

    }
}
