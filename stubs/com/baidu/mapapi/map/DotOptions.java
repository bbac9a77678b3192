/*
 * Unlike the Baidu SDK's map engine, this stub paints each visible dot itself as a canvas circle.
 */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's DotOptions: a dot of a radius in pixels.
 */
public class DotOptions extends OverlayOptions {
	private LatLng center;
	private int radius = 5;
	private int color = 0xFF000000;
	private boolean visible = true;

	public DotOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public DotOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public DotOptions color(int color) {
		this.color = color;
		return this;
	}

	public DotOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	@Override
	LatLng point() {
		return center;
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint, Resources res) {
		if (!visible) {
			return;
		}
		Point p = projection.toScreenLocation(center);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawCircle(p.x, p.y, radius, paint);
	}
}
