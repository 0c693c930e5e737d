// Stand-in data of the Baidu location and geocoding services: the nearest place of stubs/data/places.txt (tab-separated: lat lon province city district street streetNumber).
package com.baidu.location;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class PlaceTable {
	public static String[] nearest(double lat, double lon) {
		String[] best = { "", "", "", "", "" };
		double min = Double.MAX_VALUE;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream("stubs/data/places.txt"), "UTF-8"));
			try {
				String line;
				while ((line = r.readLine()) != null) {
					String[] f = line.split("\t");
					if (f.length < 7) {
						continue;
					}
					double dy = Double.parseDouble(f[0]) - lat;
					double dx = (Double.parseDouble(f[1]) - lon) * Math.cos(Math.toRadians(lat));
					if (dx * dx + dy * dy < min) {
						min = dx * dx + dy * dy;
						best = new String[] { f[2], f[3], f[4], f[5], f[6] };
					}
				}
			} finally {
				r.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return best;
	}
}
