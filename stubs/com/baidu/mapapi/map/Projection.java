package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Projection: turns a point into screen pixels of the MapView.
 * The stand-in map has one fixed scale, SCALE_DP dp per degree of latitude, with the map's centre
 * in the middle of the view.
 */
public class Projection {
	/** About 0.16 degrees (some 18 km) across a 320 dp wide screen. */
	static final float SCALE_DP = 2000f;
	private static final double METRES_PER_DEGREE = 111320d;
	private final MapView view;
	private final LatLng center;

	Projection(MapView view, LatLng center) {
		this.view = view;
		this.center = center != null ? center : new LatLng(0, 0);
	}

	private float scale() {
		return SCALE_DP * view.getResources().getDisplayMetrics().density;
	}

	public Point toScreenLocation(LatLng point) {
		double cos = Math.cos(Math.toRadians(center.latitude));
		int x = (int) Math.round(view.getWidth() / 2d + (point.longitude - center.longitude) * cos * scale());
		int y = (int) Math.round(view.getHeight() / 2d - (point.latitude - center.latitude) * scale());
		return new Point(x, y);
	}

	float metresToPixels(double metres) {
		return (float) (metres / METRES_PER_DEGREE * scale());
	}
}
