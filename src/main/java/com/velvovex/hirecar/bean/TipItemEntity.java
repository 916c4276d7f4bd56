/*
 * Stores a search tip built from an AMap PoiItem, with a timestamp used to order tips newest
 * first.
 */
package com.velvovex.hirecar.bean;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.Serializable;

public class TipItemEntity implements Serializable,Comparable<TipItemEntity> {
	private String name;
	private String district;
	private String adcode;
	private String location;
	private String id;
	private long currenttime;
	
	public long getCurrenttime() {
		return currenttime;
	}

	public void setCurrenttime(long currenttime) {
		this.currenttime = currenttime;
	}

	public TipItemEntity(PoiItem poi) {
		this.district = poi.getSnippet();
		this.name = poi.toString();
		LatLonPoint latLonPoint = poi.getLatLonPoint();
		// Longitude comes first, so a point at longitude 116.4 and latitude 39.9 is stored as
		// "116.4,39.9".
		this.location = latLonPoint.getLongitude() + ","
				+ latLonPoint.getLatitude();

	}

	public String getDistrict() {
		return district;
	}

	public String getId() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(TipItemEntity another) {
		// The comparison is reversed so that a larger currenttime sorts first, matching
		// StationEntity.compareTo.
		return Long.compare(another.currenttime, currenttime);
	}
}
