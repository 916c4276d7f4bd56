// Part of the stand-in for the AMap search SDK's route classes, which no registry serves: what a DriveStep and a
// WalkStep hold alike, one leg of a route (its line, length in metres, time in seconds and the instruction for it).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteStep {

    private final List<LatLonPoint> polyline;
    private final float distance;
    private final float duration;
    private final String instruction;

    RouteStep(List<LatLonPoint> polyline, float distance, float duration, String instruction) {
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
        this.instruction = instruction;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public float getDistance() {
        return distance;
    }

    public float getDuration() {
        return duration;
    }

    public String getInstruction() {
        return instruction;
    }
}
