// Stand-in for the AMap location SDK's steady GPS listener (class e), which no registry serves. d registers it every
// 5 s; it keeps the core's GPS state: a fix means GPS is running, GPS switched off means it is not.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

class e implements LocationListener {

    private final d locator;

    e(d locator) {
        this.locator = locator;
    }

    @Override
    public void onLocationChanged(Location location) {
        locator.e.b(true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        locator.e.b(false);
    }
}
