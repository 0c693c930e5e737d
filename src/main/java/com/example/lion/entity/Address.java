/*
 * Models one saved address whose name packs the region and the street as space-separated tokens,
 * and derives display strings from those tokens. getAddress builds it from a server JSON object.
 * Each helper re-splits name on every call, so name must be non-null first.
 */
package com.example.lion.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址
 */
public class Address extends BaseEntity {
	private String addressId;
	private String name;
	private String contactTelphone;
	private String contactName;
	private String lat;
	private String lon;
	private boolean isDefault; // 是否为默认地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContactTelphone() {
		return contactTelphone;
	}

	public void setContactTelphone(String contactTelphone) {
		this.contactTelphone = contactTelphone;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	// 获取省市区县
	public String getArea() {
		// Joins every token except the last, each followed by a space: "P C D Road" gives "P C D
		// ", and a one-token name gives "".
		String[] adds = name.split(" ");
		String area = "";
		for (int i = 0; i < adds.length -1 ; i++) {
			area += adds[i] + " ";
		}
		return area;
	}

	// 获取市
	public String getCity() {
		String[] adds = name.split(" ");
		String area = "";
		if (adds.length >= 2) {
			// Equal first two tokens collapse to one, so "X X Y" gives "X" while "P C D" gives
			// "P-C".
			if (adds[0].equals(adds[1])) {
				area = adds[0];
			} else {
				area = adds[0] + "-" + adds[1];
			}
		} else {
			area = name;
		}
		return area;
	}
//获取区及省市
	public String getCity1() {
		String[] adds = name.split(" ");
		String area = "";
			// Fewer than three tokens returns "". A repeated first token is dropped: "X X Y Z"
			// gives "X Y ".
			if (adds.length >= 3) {	
			if (adds[0].equals(adds[1])) {
				area =   adds[1] +" " + adds[2] + " " ;
			} else {
				area =  adds[0] +" " +   adds[1] +" " + adds[2] + " " ;
			}
		}
		return area;
	}
//获取省市区
	public String getCityAll() {
		String[] adds = name.split(" ");
		String area = "";
			if (adds.length >= 3) {	
				area =  adds[0] +" " +   adds[1] +" " + adds[2] + " " ;
		}
		return area;
	}
//获取详细地址名
	public String getName1() {
		String[] adds = name.split(" ");
		String area = "";
		// With exactly three tokens the loop never reaches index 3, so the result is "". "P C D
		// Road No.5" gives "Road No.5".
		if (adds.length >= 3) {	
			for (int i = 0; i < adds.length; i++) {
				if (i == 3) {
					area = adds[3];
				} else if (i > 3)
					area += " " + adds[i];
			}
		}
		return area;
	}

	// 获取市
	public String getAreaCity() {
		String[] adds = name.split(" ");
		String area = "";
		if (adds.length >= 2) {
			area = adds[1];
		} else {
			area = "";
		}
		return area;
	}
	public static Address getAddress(JSONObject json) {
		Address addr = null;
		try {
			addr = new Address();
			// A missing key throws, and the method returns null. Appending "" turns a JSON null
			// into the text "null".
			addr.setAddressId(json.get("addressId") + "");
			addr.setName(json.get("name") + "");
			addr.setContactTelphone(json.get("contactTelphone") + "");
			addr.setContactName(json.get("contactName") + "");
			addr.setLat(json.get("lat") + "");
			addr.setLon(json.get("lon") + "");
			// Any non-zero value, not only 1, marks the address as default.
			int defaultA = json.getInt("isDefault");
			if (defaultA == 0) {
				addr.setDefault(false);
			} else {
				addr.setDefault(true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return addr;
	}
}
