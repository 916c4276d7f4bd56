// Stand-in for the AMap location SDK's GPS listener for the caller's interval (class f), which no registry serves.
// d registers it with the interval and distance asked for; each fix goes to d's handler as an AMapLocation (what
// 100, error code 0).
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Message;

class f implements LocationListener {

    private final d locator;

    f(d locator) {
        this.locator = locator;
    }

    @Override
    public void onLocationChanged(Location location) {
        Message msg = new Message();
        msg.obj = new AMapLocation(location);
        msg.what = 100;
        locator.d.sendMessage(msg);
    }
}
