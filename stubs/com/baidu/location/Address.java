/*
 * Stand-in for the Baidu Location SDK (com.baidu.location.Address): the structured address of a
 * BDLocation, filled from Android's Geocoder by LocationClient.
 */
package com.baidu.location;

public class Address {
	public String province;
	public String city;
	public String district;
	public String street;

	Address(String province, String city, String district, String street) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
	}
}
