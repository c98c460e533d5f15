/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.PolylineOptions): the description of a line through points (fluent builder).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	List<LatLng> points;
	int color = 0xFF000000;
	List<Integer> colorsValues;
	int width = 5;

	public PolylineOptions() {
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions colorsValues(List<Integer> colors) {
		this.colorsValues = colors;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Overlay(this);
	}
}
