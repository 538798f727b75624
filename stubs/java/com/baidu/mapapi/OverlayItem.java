/*
 * Stand-in for the old Baidu map SDK's OverlayItem, which no registry serves: one marker at a
 * point; a map would show the title and snippet beside it.
 */
package com.baidu.mapapi;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
