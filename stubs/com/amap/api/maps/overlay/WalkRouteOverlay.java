// Stand-in for the AMap map SDK's WalkRouteOverlay, which no registry serves: a walking path on an AMap, as one line
// from the start through every step to the end (colour from getWalkColor), a marker at each step and the start and end
// markers (addStartAndEndMarker, which the app overrides).
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {

    private final WalkPath path;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, amap, start, end);
        this.path = path;
    }

    protected int getWalkColor() {
        return 0xff6db74d;
    }

    public void addToMap() {
        addRoute(path.getSteps(), getWalkColor());
    }
}
