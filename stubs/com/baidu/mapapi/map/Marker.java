/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Marker): a marker put on the map: position, title, icon of its MarkerOptions.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	Marker(MarkerOptions options) {
		super(options);
	}

	public LatLng getPosition() {
		return ((MarkerOptions) options).position;
	}

	public String getTitle() {
		return ((MarkerOptions) options).title;
	}
}
