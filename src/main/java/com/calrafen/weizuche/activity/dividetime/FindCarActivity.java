/*
 * Shows where the car is for the car passed in as mapCarDetail, together with the user's own
 * position when that is known. The map is centered on the car, not on the user. Missing car data
 * stops the screen after a toast.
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
import com.calrafen.weizuche.model.VehicleControlModle;
import com.calrafen.weizuche.tools.T;

/**
 * 寻车: 在地图上标出车辆的位置和自己的位置,数据为车辆控制界面传来的 mapCarDetail (VehicleControlModle)。
 */
public class FindCarActivity extends BaseActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected int initContentView() {
		// 地图SDK须在含 MapView 的布局加载之前初始化
		SDKInitializer.initialize(getApplicationContext());
		return R.layout.activity_find_car;
	}

	@Override
	public void initWidget() {
		TitleManager.getInstance(this).showBack(R.string.find_car_map);
		mMapView = f(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// A null model, or a car coordinate of zero, counts as no position.
		VehicleControlModle car = (VehicleControlModle) getIntent().getSerializableExtra("mapCarDetail");
		if (car == null || car.getLatitude() == 0 || car.getLongitude() == 0) {
			T.showShort("未获取到车辆位置");
			return;
		}
		LatLng carPoint = new LatLng(car.getLatitude(), car.getLongitude());
		// The view centers on the car, so the own-location marker may fall outside the screen.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(carPoint).build()));
		// The car marker is added first. The user's marker is added only if the next check passes.
		addMarker(carPoint, R.drawable.find_car_icon);
		// 自己的位置,定位失败时为0
		if (car.getMy_latitude() != 0 && car.getMy_longitude() != 0) {
			addMarker(new LatLng(car.getMy_latitude(), car.getMy_longitude()), R.drawable.your_point);
		}
	}

	private void addMarker(LatLng point, int resID) {
		// Anchor (0.5, 1) puts the bottom centre of the icon on the point. Both markers use this
		// anchor.
		mBaiduMap.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(resID)).anchor(0.5f, 1f));
	}

	@Override
	public void widgetClick(View v) {
	}

	@Override
	protected void onPause() {
		// The MapView needs the activity's lifecycle calls to pause, resume and release its
		// rendering.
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
