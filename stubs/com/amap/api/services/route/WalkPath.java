// Stand-in for the AMap search SDK's WalkPath, which no registry serves: a route as its steps, with the whole
// length in metres and time in seconds (RoutePath).
package com.amap.api.services.route;

import java.util.List;

public class WalkPath extends RoutePath<WalkStep> {

    WalkPath(List<WalkStep> steps, float distance, long duration) {
        super(steps, distance, duration);
    }
}
