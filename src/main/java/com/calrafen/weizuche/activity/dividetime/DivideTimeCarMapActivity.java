/*
 * Centers a map on one point passed in the intent as double extras and drops a station pin there.
 * Without a usable point it only shows a toast. The activity's pause, resume and destroy calls are
 * forwarded to the MapView.
 */
package com.calrafen.weizuche.activity.dividetime;

import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.tools.T;

/**
 * 在地图上标出一个位置(车辆所在网点、取车或还车网点),经纬度来自 double 型的 latitude、longitude。
 */
public class DivideTimeCarMapActivity extends BaseActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected int initContentView() {
		// 地图SDK须在含 MapView 的布局加载之前初始化
		SDKInitializer.initialize(getApplicationContext());
		return R.layout.activity_divide_time_car_map;
	}

	@Override
	public void initWidget() {
		TitleManager.getInstance(this).showBack(R.string.station_map);
		mMapView = f(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		// 0 表示未传入
		if (latitude == 0 || longitude == 0) {
			T.showShort("未获取到位置信息");
			// Returning here leaves the map at its initial status with no marker on it.
			return;
		}
		LatLng point = new LatLng(latitude, longitude);
		// The map moves to the point before the marker is added, so the pin appears in the middle
		// of the view.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(point).build()));
		// Anchor (0.5, 1) puts the bottom centre of the icon on the point, so the pin's tip marks
		// the location.
		mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.station_maps_icon))
				.anchor(0.5f, 1f));
	}

	@Override
	public void widgetClick(View v) {
	}

	@Override
	protected void onPause() {
		// The MapView must get the activity's lifecycle calls so that it pauses, resumes and frees
		// its rendering along with the screen.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
