// Stand-in for the AMap location SDK's GpsStatus listener (class g), which no registry serves: hands each GPS status
// event, with the LocationManager's current GpsStatus, to d.
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {

    private final d locator;

    g(d locator) {
        this.locator = locator;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        d.access$3000(locator, event, locator.a.getGpsStatus(null));
    }
}
