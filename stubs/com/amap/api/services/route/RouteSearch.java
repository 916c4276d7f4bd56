// Stand-in for the AMap search SDK's RouteSearch, which asks AMap's servers and which no registry serves: a small
// working replacement that plans an L-shaped path from the start to the target, first along the start's latitude
// (east or west) to the target's longitude, then along that longitude (north or south); a leg of no length is left
// out. Lengths are great-circle metres; times come from a speed of 1.2 m/s walking and 8 m/s driving. The result is
// delivered on the main thread with rCode 0.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RouteSearch {

    private static final double WALK_SPEED = 1.2;
    private static final double DRIVE_SPEED = 8;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }
    }

    /** Pass-by points, avoided areas and an avoided road are taken but not planned around. */
    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }
    }

    private OnRouteSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        FromAndTo fromAndTo = query.getFromAndTo();
        List<WalkStep> steps = steps(fromAndTo, "步行", WALK_SPEED, WalkStep::new);
        float distance = distance(steps);
        WalkPath path = new WalkPath(steps, distance, Math.round(distance / WALK_SPEED));
        final WalkRouteResult result = new WalkRouteResult(fromAndTo.getFrom(), fromAndTo.getTo(),
                Collections.singletonList(path));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWalkRouteSearched(result, 0);
                }
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        FromAndTo fromAndTo = query.getFromAndTo();
        List<DriveStep> steps = steps(fromAndTo, "行驶", DRIVE_SPEED, DriveStep::new);
        float distance = distance(steps);
        DrivePath path = new DrivePath(steps, distance, Math.round(distance / DRIVE_SPEED));
        final DriveRouteResult result = new DriveRouteResult(fromAndTo.getFrom(), fromAndTo.getTo(),
                Collections.singletonList(path));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, 0);
                }
            }
        });
    }

    /** How a walk or a drive makes its step. */
    private interface StepMaker<S extends RouteStep> {
        S make(List<LatLonPoint> polyline, float distance, float duration, String instruction);
    }

    /** A step for each leg of the L, timed at this speed. */
    private static <S extends RouteStep> List<S> steps(FromAndTo fromAndTo, String verb, double speed,
            StepMaker<S> maker) {
        List<S> steps = new ArrayList<S>();
        for (LatLonPoint[] leg : legs(fromAndTo)) {
            float length = length(leg);
            steps.add(maker.make(Arrays.asList(leg), length, (float) (length / speed), instruction(leg, verb, length)));
        }
        return steps;
    }

    private static float distance(List<? extends RouteStep> steps) {
        float distance = 0;
        for (RouteStep step : steps) {
            distance += step.getDistance();
        }
        return distance;
    }

    /** The legs of the L: start to the corner (start's latitude, target's longitude), then corner to target. */
    private static List<LatLonPoint[]> legs(FromAndTo fromAndTo) {
        LatLonPoint from = fromAndTo.getFrom();
        LatLonPoint to = fromAndTo.getTo();
        LatLonPoint corner = new LatLonPoint(from.getLatitude(), to.getLongitude());
        List<LatLonPoint[]> legs = new ArrayList<LatLonPoint[]>();
        if (from.getLongitude() != to.getLongitude()) {
            legs.add(new LatLonPoint[] {from, corner});
        }
        if (from.getLatitude() != to.getLatitude()) {
            legs.add(new LatLonPoint[] {corner, to});
        }
        return legs;
    }

    private static float length(LatLonPoint[] leg) {
        return AMapUtils.calculateLineDistance(new LatLng(leg[0].getLatitude(), leg[0].getLongitude()),
                new LatLng(leg[1].getLatitude(), leg[1].getLongitude()));
    }

    /** e.g. "向东步行350米". */
    private static String instruction(LatLonPoint[] leg, String verb, float length) {
        String direction;
        if (leg[0].getLatitude() == leg[1].getLatitude()) {
            direction = leg[1].getLongitude() > leg[0].getLongitude() ? "东" : "西";
        } else {
            direction = leg[1].getLatitude() > leg[0].getLatitude() ? "北" : "南";
        }
        return String.format(Locale.ROOT, "向%s%s%d米", direction, verb, Math.round(length));
    }
}
