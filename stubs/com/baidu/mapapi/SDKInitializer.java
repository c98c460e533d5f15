/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer). The stand-in map (MapView) needs
 * no engine, key or native library, so there is nothing to initialise.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
