/*
 * Registers GPS location updates and a GPS status listener on a LocationManager, and removes them
 * again. a(long, float) adds the status listener and two GPS update listeners; b() removes all
 * three. Status events reach the private a(int, GpsStatus) through access$3000, which writes the
 * current elapsed time into the shared state e when at least three satellites are used in a fix,
 * and calls e.b(false) when GPS stops. If registration is refused with a SecurityException, an
 * error location is sent as message 100 through handler d.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class d {
	/** 位置管理器 */
	public LocationManager a = null;
	a e;
	/** 上下文 */
	Context f;
	a.a_2 d;
	LocationListener b = new e(this);
	LocationListener c = new f(this);

	private final GpsStatus.Listener g = new g(this);

	/**
	 * Static entry that forwards a GPS status event to the private handler of the given instance.
	 */
	static void access$3000(d instance, int event, GpsStatus status) {
		instance.a(event, status);
	}

	d(Context context, LocationManager locationManager, a.a_2 handler, a state) {
		this.f = context;
		this.a = locationManager;
		this.e = state;
		this.d = handler;
	}

	void a() {
	}

	/**
	 * 开始定位
	 */
	void a(long minTime, float minDistance) {
		try {
			// Updates are delivered on the main looper's thread, whichever thread calls this
			// method.
			Looper loop = f.getMainLooper();
			// Prepares a looper only when the calling thread has none, because preparing a second
			// one on the same thread throws.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			a.addGpsStatusListener(g);
			a.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, c, loop);
			// A second GPS registration with a fixed 5000 ms interval and no distance limit,
			// independent of the caller's minTime and minDistance.
			a.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0, b, loop);

		} catch (SecurityException ex) {
			// A missing location permission ends up here: an error AMapLocation with provider
			// "gps" is posted as what = 100, and only when a handler was supplied.
			Message msg = new Message();
			AMapLocation amapLocation = new AMapLocation("");
			amapLocation.setAMapException(new AMapLocException("\u83b7\u53d6\u57fa\u7ad9/WiFi\u4fe1\u606f\u4e3a\u7a7a\u6216\u5931\u8d25"));
			amapLocation.setProvider("gps");
			msg.obj = amapLocation;
			msg.what = 100;
			if (d != null) {
				d.sendMessage(msg);
			}
		} catch (Throwable ex) {
			// Any other failure is only printed, and no message reaches the handler.
			ex.printStackTrace();
		}
	}

	/**
	 * 停止定位
	 */
	void b() {
		if (c != null) {
			a.removeUpdates(c);
		}
		if (g != null) {
			a.removeGpsStatusListener(g);
		}
		if (b != null) {
			a.removeUpdates(b);
		}
	}

	private void a(int event, GpsStatus status) {
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int maxSatellites = status.getMaxSatellites();
			Iterator<GpsSatellite> it = status.getSatellites().iterator();
			int j = 0;
			// Counts the satellites used in the fix. For example, 5 visible satellites of which 4
			// are used in the fix give j = 4, so the timestamp is written.
			for (; it.hasNext() && j <= maxSatellites; ) {
				GpsSatellite satellite = it.next();
				if (satellite.usedInFix()) {
					j++;
				}
			}
			if (j >= 3) {
					e.i = SystemClock.elapsedRealtime();
			}
		} else if (event == GpsStatus.GPS_EVENT_STARTED) {
		} else if (event == GpsStatus.GPS_EVENT_STOPPED) {
			e.b(false);
		}
	}
}
