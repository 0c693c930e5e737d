// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, overlays, info window and listeners of one MapView.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	int mapType = MAP_TYPE_NORMAL;
	private MapStatus status = new MapStatus(new LatLng(27.7877, 120.6318), 12);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;
	private final MapView view;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
		view.invalidate();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		report(0);
		MapStatus s = update.status;
		move(s.target != null ? s.target : status.target, Float.isNaN(s.zoom) ? status.zoom : s.zoom);
		report(1);
		report(2);
	}

	void move(LatLng target, float zoom) {
		status = new MapStatus(target, zoom);
		view.invalidate();
	}

	void report(int phase) {
		if (statusListener == null) {
			return;
		}
		if (phase == 0) {
			statusListener.onMapStatusChangeStart(status);
		} else if (phase == 1) {
			statusListener.onMapStatusChange(status);
		} else {
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.create();
		overlays.add(o);
		view.invalidate();
		return o;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public void showInfoWindow(InfoWindow w) {
		infoWindow = w;
		view.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.invalidate();
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/**
	 * Stub-only hook for MapView taps; Baidu's BaiduMap has no such method and calls the marker
	 * listener itself.
	 */
	public boolean clickMarker(Marker marker) {
		return markerListener != null && markerListener.onMarkerClick(marker);
	}
}
