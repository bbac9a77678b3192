package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay is given. Each kind
 * draws itself as a plain shape on the stand-in MapView.
 */
public abstract class OverlayOptions {

	/** A point of the overlay; the map centres there when no status was set. */
	abstract LatLng point();

	abstract void draw(Canvas canvas, Projection projection, Paint paint, Resources res);

	Overlay newOverlay() {
		return new Overlay(this);
	}

	/** Draws a filled shape, then its outline when a stroke is given. */
	static void fillAndStroke(Canvas canvas, Paint paint, Path path, int fillColor, Stroke stroke) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawPath(path, paint);
		if (stroke != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke.strokeWidth);
			paint.setColor(stroke.color);
			canvas.drawPath(path, paint);
		}
	}
}
