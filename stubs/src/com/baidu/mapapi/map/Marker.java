// Stand-in for the Baidu map SDK's Marker: an icon at a position, with a title and extra data.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final BitmapDescriptor icon;
	private String title;
	private Bundle extraInfo;

	Marker(LatLng position, BitmapDescriptor icon) {
		super(position);
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The bundle is only stored: this stub has no getExtraInfo to read it back, unlike Baidu's
	 * Marker.
	 */
	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	@Override
	void draw(Canvas canvas, Paint paint, float x, float y, double pxPerMetre, Resources res) {
		Bitmap b = icon == null ? null : icon.get(res);
		if (b != null) {
			bounds.set(x - b.getWidth() / 2f, y - b.getHeight(), x + b.getWidth() / 2f, y);
			canvas.drawBitmap(b, bounds.left, bounds.top, null);
		}
	}
}
