package com.baidu.mapapi.map;

import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap (the map controller of a MapView). It keeps the
 * overlays it is given and the centre it is set to; its MapView draws them, and a tap on a
 * marker's icon goes to the OnMarkerClickListener. No tiles, no zoom, no panning.
 */
public class BaiduMap {
	private final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private LatLng target;
	private OnMarkerClickListener markerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		// Until a status is set, the map centres on the first thing put on it.
		if (target == null) {
			target = options.point();
		}
		view.invalidate();
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null && update.status != null && update.status.target != null) {
			target = update.status.target;
			view.invalidate();
		}
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public Projection getProjection() {
		return new Projection(view, target);
	}

	/** A tap at x, y: the topmost marker whose icon is there gets the click. */
	boolean tap(int x, int y) {
		if (markerClickListener == null) {
			return false;
		}
		Projection projection = getProjection();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker) {
				Rect r = ((MarkerOptions) overlay.options).bounds(projection, view.getResources());
				if (r.contains(x, y)) {
					return markerClickListener.onMarkerClick((Marker) overlay);
				}
			}
		}
		return false;
	}
}
