// Stand-in for the AMap location SDK's AMapLocation, which no registry serves: an Android Location with its outcome
// (getAMapException: error code 0 for a fix) and its place names. There is no geocoder here, so the city, address
// and the like stay empty.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private AMapLocException aMapException = new AMapLocException();
    private String city = "";
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocException getAMapException() {
        return aMapException;
    }

    public void setAMapException(AMapLocException aMapException) {
        this.aMapException = aMapException;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
