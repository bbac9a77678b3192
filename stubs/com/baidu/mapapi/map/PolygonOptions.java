package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's PolygonOptions: a closed area through the given points.
 */
public class PolygonOptions extends OverlayOptions {
	private List<LatLng> points = new ArrayList<LatLng>();
	private Stroke stroke;
	private int fillColor;

	public PolygonOptions points(List<LatLng> points) {
		// Any count of points is kept here, even none; the Baidu SDK throws
		// IllegalArgumentException for fewer than three.
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	@Override
	LatLng point() {
		return points.isEmpty() ? null : points.get(0);
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint, Resources res) {
		if (points.isEmpty()) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = projection.toScreenLocation(points.get(i));
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		path.close();
		fillAndStroke(canvas, paint, path, fillColor, stroke);
	}
}
