package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Marker: an icon at a point, which the user can tap
 * (BaiduMap.OnMarkerClickListener).
 */
public class Marker extends Overlay {

	Marker(MarkerOptions options) {
		super(options);
	}
}
