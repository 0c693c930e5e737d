// Stand-in for the Baidu map SDK's Overlay: something drawn on the map at a position; bounds is where it was last drawn.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public abstract class Overlay {
	final LatLng position;
	final RectF bounds = new RectF();

	Overlay(LatLng position) {
		this.position = position;
	}

	abstract void draw(Canvas canvas, Paint paint, float x, float y, double pxPerMetre, Resources res);
}
