package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MarkerOptions: an icon placed at a point, the anchor being the
 * part of the icon (0..1 of its width and height) that sits on the point.
 */
public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorX = 0.5f, anchorY = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		this.anchorX = x;
		this.anchorY = y;
		return this;
	}

	@Override
	LatLng point() {
		return position;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(this);
	}

	private Drawable drawable(Resources res) {
		return icon == null ? null : res.getDrawable(icon.resourceId, null);
	}

	/** Where the icon lies on the screen; also the area a tap hits. */
	Rect bounds(Projection projection, Resources res) {
		Point p = projection.toScreenLocation(position);
		Drawable d = drawable(res);
		int size = (int) (24 * res.getDisplayMetrics().density);
		int w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : size;
		int h = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : size;
		int left = p.x - (int) (anchorX * w), top = p.y - (int) (anchorY * h);
		return new Rect(left, top, left + w, top + h);
	}

	@Override
	void draw(Canvas canvas, Projection projection, Paint paint, Resources res) {
		Rect r = bounds(projection, res);
		Drawable d = drawable(res);
		if (d != null) {
			d.setBounds(r);
			d.draw(canvas);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFE53935);
			canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, paint);
		}
	}
}
