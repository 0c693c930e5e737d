// Stand-in for the Baidu map SDK's DotOptions: a filled dot of a radius in pixels.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

public class DotOptions extends OverlayOptions {
	private LatLng center;
	private int color = 0xff000000;
	private int radius = 5;

	public DotOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public DotOptions color(int color) {
		this.color = color;
		return this;
	}

	public DotOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	@Override
	Overlay create() {
		final int c = color, r = radius;
		return new Overlay(center) {
			@Override
			void draw(Canvas canvas, Paint paint, float x, float y, double pxPerMetre, Resources res) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(c);
				canvas.drawCircle(x, y, r, paint);
				bounds.set(x - r, y - r, x + r, y + r);
			}
		};
	}
}
