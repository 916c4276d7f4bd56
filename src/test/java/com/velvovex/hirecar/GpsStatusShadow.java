package com.velvovex.hirecar;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device of the tests: Robolectric's LocationManager refuses GpsStatus listeners above SDK 30 whatever
 * the app targets, while a device keeps taking them from an app that targets 30, as this one does
 * (com/amap/api/location/d.java adds one before it asks for fixes).
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
