// Part of the stand-in for the AMap search SDK's route classes, which no registry serves: what a DrivePath and a
// WalkPath hold alike, a route as its steps, with the whole length in metres and time in seconds.
package com.amap.api.services.route;

import java.util.List;

class RoutePath<S extends RouteStep> {

    private final List<S> steps;
    private final float distance;
    private final long duration;

    RoutePath(List<S> steps, float distance, long duration) {
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
    }

    public List<S> getSteps() {
        return steps;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
