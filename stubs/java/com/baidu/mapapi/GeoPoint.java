/*
 * Stand-in for the old Baidu map SDK's GeoPoint, which no registry serves: a point in
 * micro-degrees, only what the app's overlays use.
 */
package com.baidu.mapapi;

public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
