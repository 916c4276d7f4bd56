// Stand-in for the AMap map SDK's DrivingRouteOverlay, which no registry serves: a driving path on an AMap, as one line
// from the start through every step to the end (colour from getDriveColor), a marker at each step and the start and end
// markers (addStartAndEndMarker, which the app overrides).
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class DrivingRouteOverlay extends RouteOverlay {

    private final DrivePath path;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start, LatLonPoint end) {
        super(context, amap, start, end);
        this.path = path;
    }

    protected int getDriveColor() {
        return 0xff537edc;
    }

    public void addToMap() {
        addRoute(path.getSteps(), getDriveColor());
    }
}
