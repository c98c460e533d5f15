/*
 * Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation): one position fix as
 * reported by Android's LocationManager (see LocationClient), with the address Android's Geocoder
 * gives for it. Coordinates are the ones the device reports; no Baidu coordinate conversion.
 */
package com.baidu.location;

public class BDLocation {
	/** fix from the GPS provider */
	public static final int TypeGpsLocation = 61;
	/** fix from any other provider (network, fused, passive) */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;
	private final Address address;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, float radius, float direction,
			Address address, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
		this.address = address;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** accuracy in metres */
	public float getRadius() {
		return radius;
	}

	/** bearing in degrees */
	public float getDerect() {
		return direction;
	}

	/** never null; its fields are null when no address is known */
	public Address getAddress() {
		return address;
	}

	/** the whole address as one line, null when no address is known */
	public String getAddrStr() {
		return addrStr;
	}
}
