// Stand-in for the AMap map SDK's CameraUpdate, which no registry serves: a camera move, either to a position or to
// the view of a box with a padding in pixels (for the map view's size at the time of the move).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 19;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this move on a map view of the given size. */
    CameraPosition toCameraPosition(int width, int height) {
        if (position != null) {
            return position;
        }
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        // The highest zoom at which the box fits inside the view less the padding on each side.
        double zoomX = Math.log(Math.max(1, width - 2 * padding) / Projection.worldSize(0) / (east - west)) / Math.log(2);
        double zoomY = Math.log(Math.max(1, height - 2 * padding) / Projection.worldSize(0) / (south - north)) / Math.log(2);
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng target = Projection.fromWorld((west + east) / 2, (north + south) / 2);
        return new CameraPosition(target, zoom, 0, 0);
    }
}
