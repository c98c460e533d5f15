/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.OverlayOptions): the description of something to put on the map (marker, polyline).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** the overlay BaiduMap.addOverlay puts on the map */
	abstract Overlay newOverlay();
}
