// Stand-in for Baidu location's BDLocation: a position taken from Android's LocationManager (no province).
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	double altitude;
	String province;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public String getProvince() {
		return province;
	}
}
