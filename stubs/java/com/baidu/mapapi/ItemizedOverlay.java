/*
 * Stand-in for the old Baidu map SDK's ItemizedOverlay, which no registry serves. No map draws
 * it here: it only holds the items that populate() builds from size() and createItem().
 */
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> {
	private final List<Item> items = new ArrayList<Item>();

	/**
	 * A map would draw defaultMarker at each item; nothing draws here.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/**
	 * Sets the marker's bounds so that the middle of its bottom edge stands on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}
}
