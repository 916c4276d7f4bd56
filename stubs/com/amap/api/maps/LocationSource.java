// Stand-in for the AMap map SDK's LocationSource, which no registry serves: the app's source of fixes for the map's
// my-location layer. The map activates it when the layer is enabled or the map view resumes, and deactivates it when
// the layer is disabled or the map view pauses.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
