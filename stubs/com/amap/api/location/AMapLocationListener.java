// Stand-in for the AMap location SDK's AMapLocationListener, which no registry serves: an Android LocationListener
// that also gets AMap's fixes (and failures, with a non-zero error code).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
