// Stand-in for the AMap search SDK's DrivePath, which no registry serves: a route as its steps, with the whole
// length in metres and time in seconds (RoutePath).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath extends RoutePath<DriveStep> {

    DrivePath(List<DriveStep> steps, float distance, long duration) {
        super(steps, distance, duration);
    }
}
