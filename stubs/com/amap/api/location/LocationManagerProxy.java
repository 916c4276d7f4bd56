// Stand-in for the AMap location SDK's LocationManagerProxy, which no registry serves. It runs through the SDK's own
// locator d (in src/main) over Android's LocationManager: d registers the GPS listeners f and e and
// the GpsStatus listener g; a fix given to the LocationManager reaches the app's AMapLocationListener through the
// handler a.a_2 with error code 0, and a refused location permission reaches it as d reports it (a failure).
// Every provider asked for ("lbs" or "gps") is served by that GPS locator. Each getInstance gives a manager of its
// own, so one screen's destroy leaves another's requests alone.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {

    private final a core;

    private LocationManagerProxy(Context context) {
        core = new a(context.getApplicationContext());
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** Asking again (also with another listener) renews the request with the new interval and distance. */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        if (!core.listeners.contains(listener)) {
            core.listeners.add(listener);
        }
        core.locator.a(minTime, minDistance);
    }

    /** The last listener removed stops the locator. */
    public void removeUpdates(AMapLocationListener listener) {
        core.listeners.remove(listener);
        if (core.listeners.isEmpty()) {
            core.locator.b();
        }
    }

    public void destroy() {
        core.listeners.clear();
        core.locator.b();
    }
}
