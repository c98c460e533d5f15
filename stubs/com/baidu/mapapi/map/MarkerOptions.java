/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MarkerOptions): the description of a marker (fluent builder).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	public enum MarkerAnimateType {
		grow
	}

	LatLng position;
	BitmapDescriptor icon;
	String title;
	int zIndex;
	boolean draggable;
	MarkerAnimateType animateType;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType type) {
		this.animateType = type;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(this);
	}
}
