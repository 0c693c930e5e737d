// Stand-in for the Baidu location SDK's BDLocation: a position fix with its address parts (null when no address was asked for).
package com.baidu.location;

public class BDLocation {
	double latitude, longitude;
	String province, city, district, street, streetNumber, addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
