/*
 * Stand-in for the Baidu Location SDK (com.baidu.location.LocationClientOption): the request
 * options. LocationClient uses openGps (GPS provider or not), scanSpan (update interval; below
 * 1000 ms one fix per start) and isNeedAddress (Geocoder lookup); the other options are kept only.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	boolean openGps;
	int scanSpan;
	boolean isNeedAddress;
	String coorType;
	LocationMode locationMode;
	boolean disableCache;
	boolean ignoreCacheException;
	boolean enableSimulateGps;
	boolean ignoreKillProcess;
	boolean locationNotify;
	boolean needDeviceDirect;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void SetIgnoreCacheException(boolean ignore) {
		this.ignoreCacheException = ignore;
	}

	public void setEnableSimulateGps(boolean enable) {
		this.enableSimulateGps = enable;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		this.ignoreKillProcess = ignore;
	}

	public void setLocationNotify(boolean notify) {
		this.locationNotify = notify;
	}

	public void setNeedDeviceDirect(boolean need) {
		this.needDeviceDirect = need;
	}
}
