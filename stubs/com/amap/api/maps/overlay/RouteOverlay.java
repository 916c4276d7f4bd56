// Stand-in for the AMap map SDK's route overlay base (com.amap.api.maps.overlay), which no registry serves: what a
// route puts on an AMap (start and end markers, a marker at the start of each step, the line) and takes off again.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteStep;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {

    protected Context mContext;
    protected AMap mAMap;
    protected LatLng startPoint;
    protected LatLng endPoint;
    protected Marker startMarker;
    protected Marker endMarker;
    protected List<Marker> stationMarkers = new ArrayList<Marker>();
    protected List<Polyline> allPolyLines = new ArrayList<Polyline>();
    protected boolean nodeIconVisible = true;

    public RouteOverlay(Context context, AMap amap, LatLonPoint start, LatLonPoint end) {
        this.mContext = context;
        this.mAMap = amap;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
    }

    protected static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    protected void addStartAndEndMarker() {
        startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点"));
        endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点"));
    }

    /** A marker at the start of a step, titled with its instruction; shown only while node icons are visible. */
    protected void addStationMarker(LatLonPoint point, String instruction) {
        Marker marker = mAMap.addMarker(new MarkerOptions().position(toLatLng(point)).title(instruction)
                .anchor(0.5f, 0.5f));
        marker.setVisible(nodeIconVisible);
        stationMarkers.add(marker);
    }

    /**
     * The route as one line from the start through every step to the end, in this colour, with a marker at each
     * step and the start and end markers.
     */
    void addRoute(List<? extends RouteStep> steps, int color) {
        PolylineOptions line = new PolylineOptions().add(startPoint).color(color).width(getRouteWidth());
        for (RouteStep step : steps) {
            if (!step.getPolyline().isEmpty()) {
                addStationMarker(step.getPolyline().get(0), step.getInstruction());
            }
            for (LatLonPoint point : step.getPolyline()) {
                line.add(toLatLng(point));
            }
        }
        line.add(endPoint);
        addPolyLine(line);
        addStartAndEndMarker();
    }

    protected void addPolyLine(PolylineOptions options) {
        allPolyLines.add(mAMap.addPolyline(options));
    }

    protected float getRouteWidth() {
        return 18f;
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        for (Polyline polyline : allPolyLines) {
            polyline.remove();
        }
        stationMarkers.clear();
        allPolyLines.clear();
    }
}
