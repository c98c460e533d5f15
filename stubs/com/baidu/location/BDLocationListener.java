/*
 * Stand-in for the Baidu Location SDK (com.baidu.location.BDLocationListener): receives the fixes
 * that LocationClient takes from Android's LocationManager.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
