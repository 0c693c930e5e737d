// Stand-in for the Baidu location SDK's LocationClient (the location device): start() delivers one fix on the main thread, from the system property lion.location ("lat,lon") or a default near Wenzhou.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Each start() here posts a single fix; Baidu's client repeats fixes every scan span of 1000
	 * ms or more, an option this stub ignores.
	 */
	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation l = new BDLocation();
				l.latitude = 27.7877;
				l.longitude = 120.6318;
				String p = System.getProperty("lion.location");
				if (p != null) {
					String[] ll = p.split(",");
					l.latitude = Double.parseDouble(ll[0].trim());
					l.longitude = Double.parseDouble(ll[1].trim());
				}
				if (option.isNeedAddress) {
					String[] a = PlaceTable.nearest(l.latitude, l.longitude);
					l.province = a[0];
					l.city = a[1];
					l.district = a[2];
					l.street = a[3];
					l.streetNumber = a[4];
					l.addrStr = a[0] + a[1] + a[2] + a[3] + a[4];
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(l);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
