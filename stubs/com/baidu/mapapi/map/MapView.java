package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's MapView, a renderer that no registry serves: a plain view that
 * keeps the overlays given to its BaiduMap and draws them as plain shapes and icons on a blank
 * ground around the map's centre (see Projection for the scale). A tap on a marker is handed to
 * the map's OnMarkerClickListener.
 */
public class MapView extends View {
	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		setBackgroundColor(0xFFEFEBE0);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection projection = map.getProjection();
		for (Overlay overlay : map.overlays) {
			overlay.options.draw(canvas, projection, paint, getResources());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.tap((int) event.getX(), (int) event.getY());
		}
		return true;
	}
}
