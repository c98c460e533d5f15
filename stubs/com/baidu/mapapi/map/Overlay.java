/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Overlay): something put on the map; it keeps the options it was made from.
 */
package com.baidu.mapapi.map;

public class Overlay {
	final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}
}
