/*
 * Marks the current time-share city's stations and its available cars on one map, and sends a tap
 * on either kind to its own screen. getData adds the own-location marker, centers the map and
 * starts two requests. The handler tells the replies apart by their what code and hands them to
 * showStations or showCars. Those methods fill two maps from Marker back to its bean. The click
 * listener uses these maps to find which kind of marker was hit.
 */
package com.calrafen.weizuche.activity.dividetime;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.CityDivide;
import com.calrafen.weizuche.bean.StationBean;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.model.DivideTimeCarListModel;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分时租车地图: 当前城市(分时)的网点(/location/stationList)和分时车辆(/car/hr/getCityCars)标在地图上。
 * 点车辆与列表一样进入车辆详情;点网点显示它的还车区域(StationsMapActivity)。标题左边的列表按钮返回列表。
 */
public class DivideTimeMapActivity extends BaseActivity {
	/**
	 * These what codes travel with each NetAsyncTask and come back on the handler's message to
	 * pick the parser, so the two codes must differ.
	 */
	private static final int WHAT_STATIONS = 0;
	private static final int WHAT_CARS = 1;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Filled by showStations and read by the click listener. It is keyed by the Marker object that
	 * addOverlay returned.
	 */
	private Map<Marker, StationBean> stationMarkers = new HashMap<Marker, StationBean>();
	/**
	 * Filled by showCars. A car and a station never share a Marker, so at most one of the two maps
	 * matches a tap.
	 */
	private Map<Marker, DivideTimeCarListModel> carMarkers = new HashMap<Marker, DivideTimeCarListModel>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj means the request gave no reply. An invalid reply is dropped silently.
			if (msg.obj == null) {
				T.showShort(StrValues.ERR_NO_NET);
				return;
			}
			String json = msg.obj.toString();
			if (!JsonUtil.valid(json)) {
				return;
			}
			// The payload is unwrapped by JsonUtil and parsed as a list whose element type is
			// chosen by msg.what.
			String data = JsonUtil.getOriginData(json);
			Gson gson = new Gson();
			if (msg.what == WHAT_STATIONS) {
				List<StationBean> stations = gson.fromJson(data,
						new TypeToken<ArrayList<StationBean>>() {
						}.getType());
				showStations(stations);
			} else if (msg.what == WHAT_CARS) {
				List<DivideTimeCarListModel> cars = gson.fromJson(data,
						new TypeToken<ArrayList<DivideTimeCarListModel>>() {
						}.getType());
				showCars(cars);
			}
		}
	};

	@Override
	protected int initContentView() {
		// 地图SDK须在含 MapView 的布局加载之前初始化
		SDKInitializer.initialize(getApplicationContext());
		return R.layout.activity_divide_time_map;
	}

	@Override
	public void initWidget() {
		TitleManager.getInstance(this).showMapTitle();
		mMapView = f(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Cars are looked up before stations. A marker in neither map, such as the own-location
		// marker, returns false and is left unhandled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				DivideTimeCarListModel car = carMarkers.get(marker);
				if (car != null) {
					toCarDetail(car);
					return true;
				}
				StationBean station = stationMarkers.get(marker);
				if (station != null) {
					toStationEnclosure(station);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void getData() {
		// May be null; the null case is checked below, after centering.
		CityDivide city = MyApplication.divideCity;
		// 以当前城市为中心,城市没有经纬度时以自己的位置为中心;有定位时标出自己的位置
		LatLng me = null;
		// A fix is used only when both coordinates are positive. Otherwise me stays null and no
		// own-location marker is drawn.
		if (MyApplication.location != null && MyApplication.location.getLatitude() > 0
				&& MyApplication.location.getLongitude() > 0) {
			me = new LatLng(MyApplication.location.getLatitude(),
					MyApplication.location.getLongitude());
			addMarker(me, R.drawable.your_point, 1f);
		}
		// If neither the city nor the user has coordinates, the map keeps its initial status.
		if (city != null && city.latitude > 0 && city.longitude > 0) {
			centerPoint(new LatLng(city.latitude, city.longitude));
		} else if (me != null) {
			centerPoint(me);
		}
		// 分时的城市由分时列表按定位取得,没有城市时无从查询
		if (city == null || S.isEmpty(city.cityId)) {
			T.showShort("未获取到当前城市,请先在列表中定位或选择城市");
			return;
		}
		Map<String, String> stationParams = new HashMap<String, String>();
		stationParams.put("cityId", city.cityId);
		// The two requests run at the same time, and their replies may arrive in either order.
		// Each reply adds its own markers on its own, so the order does not matter.
		new NetAsyncTask(this, handler, WHAT_STATIONS).execute(UrlValues.URL_STATIONS, stationParams);
		Map<String, String> carParams = new HashMap<String, String>();
		carParams.put("cityId", city.cityId);
		new NetAsyncTask(this, handler, WHAT_CARS, false).execute(UrlValues.URL_GET_CITY_CARS, carParams);
	}

	private void showStations(List<StationBean> stations) {
		// A null station list is skipped without a toast. An empty car list, by contrast, does
		// show one.
		if (stations == null) {
			return;
		}
		for (StationBean station : stations) {
			Double lat = S.getNumber(station.latitude);
			Double lng = S.getNumber(station.longitude);
			// 没有经纬度的网点无法标在地图上
			if (lat != null && lng != null) {
				stationMarkers.put(addMarker(new LatLng(lat, lng), R.drawable.station_maps_icon, 1f), station);
			}
		}
	}

	private void showCars(List<DivideTimeCarListModel> cars) {
		if (cars == null || cars.size() == 0) {
			T.showShort("当前城市暂无可租车辆");
			return;
		}
		for (DivideTimeCarListModel car : cars) {
			// A car with a zero coordinate gets no marker.
			if (car.getLatitude() != 0 && car.getLongitude() != 0) {
				// 车停在网点上: 车的图标挂在点的下方,网点的图标在点的上方,两者都能点到
				carMarkers.put(addMarker(new LatLng(car.getLatitude(), car.getLongitude()),
						R.drawable.car_icon, 0f), car);
			}
		}
	}

	/** 与分时列表相同的参数进入车辆详情 */
	private void toCarDetail(DivideTimeCarListModel car) {
		Intent intent = new Intent(this, DivideCarDetailActivity.class);
		// The car's id, station and coordinates are all taken from the same list row.
		intent.putExtra("carId", car.getCarId());
		intent.putExtra("stationId", car.getStationId());
		intent.putExtra("latitude", car.getLatitude());
		intent.putExtra("longitude", car.getLongitude());
		startActivity(intent);
	}

	/** 网点的还车区域;网点坐标用于没有还车区域时标出网点 */
	private void toStationEnclosure(StationBean station) {
		Intent intent = new Intent(this, StationsMapActivity.class);
		intent.putExtra("stationId", station.stationId);
		// Only stations whose two coordinates both parsed got a marker, so getNumber is non-null
		// when this runs.
		intent.putExtra("latitude", S.getNumber(station.latitude).doubleValue());
		intent.putExtra("longitude", S.getNumber(station.longitude).doubleValue());
		startActivity(intent);
	}

	/** anchorY: 1 图标在点的上方, 0 图标在点的下方 */
	private Marker addMarker(LatLng point, int resID, float anchorY) {
		MarkerOptions option = new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(resID)).anchor(0.5f, anchorY);
		// The returned Marker becomes the key in stationMarkers or carMarkers.
		return (Marker) mBaiduMap.addOverlay(option);
	}

	private void centerPoint(LatLng point) {
		MapStatus mapStatus = new MapStatus.Builder().target(point).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	@Override
	public void widgetClick(View v) {
	}

	@Override
	protected void onPause() {
		// Lifecycle calls are passed on to the MapView so that its rendering pauses, resumes and
		// is freed with the activity.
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
