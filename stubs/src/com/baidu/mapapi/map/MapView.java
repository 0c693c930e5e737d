// Stand-in for the Baidu map SDK's MapView: a plain View drawing its BaiduMap (flat projection), panned by dragging, with taps on the info window and markers.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF windowBounds = new RectF();
	private float downX, downY, lastX, lastY;
	private boolean dragging, paused;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	/**
	 * Here this only clears overlays and the info window, whereas Baidu's MapView releases the map
	 * itself.
	 */
	public void onDestroy() {
		map.clear();
		map.hideInfoWindow();
	}

	private double pxPerDegree() {
		return 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
	}

	private PointF toScreen(LatLng p) {
		LatLng c = map.getMapStatus().target;
		double s = pxPerDegree();
		return new PointF((float) (getWidth() / 2 + (p.longitude - c.longitude) * s * Math.cos(Math.toRadians(c.latitude))),
				(float) (getHeight() / 2 - (p.latitude - c.latitude) * s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paused) {
			return;
		}
		if (map.mapType == BaiduMap.MAP_TYPE_NORMAL) {
			canvas.drawColor(0xfff2efe9);
		}
		double pxPerMetre = pxPerDegree() / 111320;
		for (Overlay o : map.getOverlays()) {
			PointF p = toScreen(o.position);
			o.draw(canvas, paint, p.x, p.y, pxPerMetre, getResources());
		}
		InfoWindow w = map.getInfoWindow();
		windowBounds.setEmpty();
		if (w != null && w.view != null) {
			PointF p = toScreen(w.position);
			Bitmap b = w.view.get(getResources());
			windowBounds.set(p.x - b.getWidth() / 2f, p.y + w.yOffset - b.getHeight(), p.x + b.getWidth() / 2f, p.y + w.yOffset);
			canvas.drawBitmap(b, windowBounds.left, windowBounds.top, null);
		}
	}

	/**
	 * Only one-finger panning and taps are handled, so the pinch and double-tap zoom of Baidu's
	 * MapView leave the zoom unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				return true;
			}
			if (!dragging) {
				dragging = true;
				map.report(0);
			}
			MapStatus s = map.getMapStatus();
			double d = pxPerDegree();
			map.move(new LatLng(s.target.latitude + (e.getY() - lastY) / d,
					s.target.longitude - (e.getX() - lastX) / d / Math.cos(Math.toRadians(s.target.latitude))), s.zoom);
			lastX = e.getX();
			lastY = e.getY();
			map.report(1);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				map.report(2);
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				tap(e.getX(), e.getY());
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	private void tap(float x, float y) {
		InfoWindow w = map.getInfoWindow();
		if (w != null && windowBounds.contains(x, y)) {
			if (w.listener != null) {
				w.listener.onInfoWindowClick();
			}
			return;
		}
		for (int i = map.getOverlays().size() - 1; i >= 0; i--) {
			Overlay o = map.getOverlays().get(i);
			if (o instanceof Marker && o.bounds.contains(x, y)) {
				map.clickMarker((Marker) o);
				return;
			}
		}
	}
}
