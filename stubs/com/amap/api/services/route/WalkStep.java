// Stand-in for the AMap search SDK's WalkStep, which no registry serves: one leg of a route (RouteStep), made by
// RouteSearch.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep extends RouteStep {

    WalkStep(List<LatLonPoint> polyline, float distance, float duration, String instruction) {
        super(polyline, distance, duration, instruction);
    }
}
