// Stand-in for the AMap map SDK's MapView, which no registry serves. The real one renders map tiles; this one is a
// plain renderer: a FrameLayout that draws its AMap's circles, polylines and markers on a blank ground, and holds
// the shown info window as a child placed above its marker. Without a size yet (not laid out) it counts as
// 480 x 800 pixels. The camera is kept across onSaveInstanceState and onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {

    private static final int DEFAULT_WIDTH = 480;
    private static final int DEFAULT_HEIGHT = 800;
    private static final String KEY_TARGET = "com.amap.api.maps.MapView.target";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";
    private static final int GROUND_COLOR = 0xfff2efe9;
    private static final int DEFAULT_MARKER_COLOR = 0xffe5453a;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        BitmapDescriptorFactory.setContext(context.getApplicationContext());
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TARGET)) {
            LatLng target = savedInstanceState.getParcelable(KEY_TARGET);
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(target, savedInstanceState.getFloat(KEY_ZOOM), 0, 0)));
        }
    }

    public void onResume() {
        map.onResume();
    }

    public void onPause() {
        map.onPause();
    }

    /**
     * Stops only the my-location layer, as onPause does, and keeps the map with its markers,
     * shapes and listeners, unlike the SDK's MapView, whose onDestroy releases the map.
     */
    public void onDestroy() {
        map.onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_TARGET, map.getCameraPosition().target);
        outState.putFloat(KEY_ZOOM, map.getCameraPosition().zoom);
    }

    int getMapWidth() {
        return getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
    }

    int getMapHeight() {
        return getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View window = map.getInfoWindowView();
        Marker marker = map.getInfoWindowMarker();
        if (window != null && marker.getPosition() != null) {
            // The window's bottom centre sits on the top of the marker's icon.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            int iconTop = point.y - (marker.getIcon() != null
                    ? Math.round(marker.getIcon().getHeight() * marker.getAnchorV()) : 0);
            int width = window.getMeasuredWidth();
            int height = window.getMeasuredHeight();
            window.layout(point.x - width / 2, iconTop - height, point.x - width / 2 + width, iconTop);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(GROUND_COLOR);
        Projection projection = map.getProjection();
        for (Circle circle : map.circles) {
            if (circle.isRemoved()) {
                continue;
            }
            Point center = projection.toScreenLocation(circle.getCenter());
            float radius = projection.metresToPixels(circle.getRadius(), circle.getCenter().latitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
            if (circle.getStrokeWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(circle.getStrokeWidth());
                paint.setColor(circle.getStrokeColor());
                canvas.drawCircle(center.x, center.y, radius, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline polyline : map.polylines) {
            if (polyline.isRemoved() || polyline.getPoints().isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (LatLng latLng : polyline.getPoints()) {
                Point point = projection.toScreenLocation(latLng);
                if (path.isEmpty()) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            paint.setStrokeWidth(polyline.getWidth());
            paint.setColor(polyline.getColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        List<Marker> markers = new ArrayList<Marker>();
        for (Marker marker : map.markers) {
            if (!marker.isRemoved() && marker.isVisible() && marker.getPosition() != null) {
                markers.add(marker);
            }
        }
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        for (Marker marker : markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            if (marker.getIcon() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(),
                        point.x - marker.getIcon().getWidth() * marker.getAnchorU(),
                        point.y - marker.getIcon().getHeight() * marker.getAnchorV(), paint);
            } else {
                paint.setColor(DEFAULT_MARKER_COLOR);
                canvas.drawCircle(point.x, point.y, 12, paint);
            }
        }
    }
}
