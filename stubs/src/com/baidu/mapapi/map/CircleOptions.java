// Stand-in for the Baidu map SDK's CircleOptions: a filled circle of a radius in metres, with an optional outline.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

public class CircleOptions extends OverlayOptions {
	private LatLng center;
	private int fillColor = 0xff000000;
	private int radius;
	private Stroke stroke;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	@Override
	Overlay create() {
		final int c = fillColor, m = radius;
		final Stroke s = stroke;
		return new Overlay(center) {
			@Override
			void draw(Canvas canvas, Paint paint, float x, float y, double pxPerMetre, Resources res) {
				float r = (float) (m * pxPerMetre);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(c);
				canvas.drawCircle(x, y, r, paint);
				if (s != null) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(s.width);
					paint.setColor(s.color);
					canvas.drawCircle(x, y, r, paint);
				}
				bounds.set(x - r, y - r, x + r, y + r);
			}
		};
	}
}
