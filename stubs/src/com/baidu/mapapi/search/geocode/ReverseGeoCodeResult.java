// Stand-in for the Baidu geocoding service's ReverseGeoCodeResult: the address parts of a position.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
	private final AddressComponent detail = new AddressComponent();

	ReverseGeoCodeResult(String[] parts) {
		detail.province = parts[0];
		detail.city = parts[1];
		detail.district = parts[2];
		detail.street = parts[3];
		detail.streetNumber = parts[4];
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public static class AddressComponent {
		public String province, city, district, street, streetNumber;
	}
}
