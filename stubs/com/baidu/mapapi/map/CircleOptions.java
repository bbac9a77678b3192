package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's CircleOptions: a circle of a radius in metres.
 */
public class CircleOptions extends OverlayOptions {
	private LatLng center;
	private int radius;
	private int fillColor;
	private Stroke stroke;

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public CircleOptions radius(int metres) {
		this.radius = metres;
		return this;
	}

	@Override
	LatLng point() {
		return center;
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint, Resources res) {
		Point p = projection.toScreenLocation(center);
		Path path = new Path();
		// Metres become pixels at one fixed scale here; on the Baidu SDK's map the circle follows
		// the zoom.
		path.addCircle(p.x, p.y, projection.metresToPixels(radius), Path.Direction.CW);
		fillAndStroke(canvas, paint, path, fillColor, stroke);
	}
}
