/*
 * Marks the current city's self-drive stations on a map. When a station is tapped, that station's
 * cars load into a pager below the map. getData centers the map and requests the stations. The
 * handler parses each reply by its what code and passes it to showStations or showCars.
 * stationMarkers links each marker back to its station. carList holds the cars that the current
 * pages and their detail buttons refer to. The MapView is given the activity's lifecycle calls.
 */
package com.calrafen.weizuche.activity.selfdrive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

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
import com.calrafen.weizuche.adapter.CarPagerAdapter;
import com.calrafen.weizuche.bean.RentCarBean;
import com.calrafen.weizuche.bean.StationBean;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自驾租车地图: 当前城市的网点标在地图上(/location/stationList),点网点后在下方翻看该网点的车
 * (/car/getStationCars, CarPagerAdapter),"查看详情"与列表一样进入车辆详情。标题左边的列表按钮返回列表。
 */
public class MapActivity extends BaseActivity {
	/**
	 * These what codes go out with each NetAsyncTask and come back on the message to choose the
	 * parser, so they must differ.
	 */
	private static final int WHAT_STATIONS = 0;
	private static final int WHAT_CARS = 1;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private View ll_cont;
	private ViewPager vp;
	/** 2 自驾 (MainActivity 传入),随网点车辆请求发给服务器 */
	private int businessType;
	/**
	 * Filled by showStations and read by the click listener. The own-location marker is not in it.
	 */
	private Map<Marker, StationBean> stationMarkers = new HashMap<Marker, StationBean>();
	/**
	 * Replaced by each non-empty car reply, together with a new adapter. The detail buttons read
	 * from it by page position.
	 */
	private List<RentCarBean> carList = new ArrayList<RentCarBean>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj means the request gave no reply. An invalid reply is dropped silently at
			// the next check.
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
				List<RentCarBean> cars = gson.fromJson(data,
						new TypeToken<ArrayList<RentCarBean>>() {
						}.getType());
				showCars(cars);
			}
		}
	};

	@Override
	protected int initContentView() {
		// 地图SDK须在含 MapView 的布局加载之前初始化
		SDKInitializer.initialize(getApplicationContext());
		return R.layout.activity_map;
	}

	@Override
	public void initWidget() {
		TitleManager.getInstance(this).showMapTitle();
		mMapView = f(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		ll_cont = f(R.id.ll_cont);
		vp = f(R.id.vp);
		f(R.id.ibn_pre).setOnClickListener(this);
		f(R.id.ibn_next).setOnClickListener(this);
		// Falls back to 2 when the caller passed no businessType.
		businessType = getIntent().getIntExtra("businessType", 2);

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				StationBean station = stationMarkers.get(marker);
				// 自己位置的标记不是网点
				if (station == null) {
					return false;
				}
				// Each tap starts a fresh request. The pager is only updated when its reply
				// arrives.
				reqStationCars(station.stationId);
				return true;
			}
		});
	}

	@Override
	protected void getData() {
		// 以当前城市为中心,城市没有经纬度时以自己的位置为中心;有定位时标出自己的位置
		LatLng me = null;
		// A fix is used only when both coordinates are positive. Otherwise me stays null and no
		// own-location marker is drawn.
		if (MyApplication.location != null && MyApplication.location.getLatitude() > 0
				&& MyApplication.location.getLongitude() > 0) {
			me = new LatLng(MyApplication.location.getLatitude(),
					MyApplication.location.getLongitude());
			addMarker(me, R.drawable.your_point);
		}
		// If neither the city nor the user has coordinates, the map keeps its initial status.
		if (MyApplication.currentCity.latitude > 0
				&& MyApplication.currentCity.longitude > 0) {
			centerPoint(new LatLng(MyApplication.currentCity.latitude,
					MyApplication.currentCity.longitude));
		} else if (me != null) {
			centerPoint(me);
		}
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("cityId", MyApplication.currentCity.cityId);
		// The reply comes back as WHAT_STATIONS and becomes markers in showStations.
		new NetAsyncTask(this, handler, WHAT_STATIONS).execute(UrlValues.URL_STATIONS, reqParams);
	}

	private void reqStationCars(String stationId) {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("stationId", stationId);
		// businessType is sent as a decimal string, for example 2 becomes "2".
		reqParams.put("businessType", String.valueOf(businessType));
		new NetAsyncTask(this, handler, WHAT_CARS).execute(UrlValues.URL_STATION_CARS, reqParams);
	}

	private void showStations(List<StationBean> stations) {
		// A null or empty reply shows a toast and adds no markers.
		if (stations == null || stations.size() == 0) {
			T.showShort("当前城市暂无网点");
			return;
		}
		for (StationBean station : stations) {
			// S.getNumber yields null for a coordinate it cannot read. Such a station gets no
			// marker and cannot be tapped.
			Double lat = S.getNumber(station.latitude);
			Double lng = S.getNumber(station.longitude);
			// 没有经纬度的网点无法标在地图上
			if (lat != null && lng != null) {
				stationMarkers.put(addMarker(new LatLng(lat, lng), R.drawable.station_maps_icon), station);
			}
		}
	}

	private void showCars(List<RentCarBean> cars) {
		if (cars == null || cars.size() == 0) {
			// Hiding the pager here keeps the previous station's cars from staying on screen under
			// the new station.
			ll_cont.setVisibility(View.GONE);
			T.showShort("该网点暂无可租车辆");
			return;
		}
		// The adapter and the button listeners share this list, so a page always opens the car it
		// displays.
		carList = cars;
		vp.setAdapter(new CarPagerAdapter(this, carList) {
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Each page built by CarPagerAdapter has its detail button wired here. position is
				// final, so page 2's button opens carList.get(2).
				View page = (View) super.instantiateItem(container, position);
				page.findViewById(R.id.btn_to_car_detail).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toCarDetail(carList.get(position));
							}
						});
				return page;
			}
		});
		// The container is shown only after the adapter is set, so it never appears empty for a
		// station with cars.
		ll_cont.setVisibility(View.VISIBLE);
	}

	/** 与自驾列表相同: 车辆以JSON放在"car"中 */
	private void toCarDetail(RentCarBean car) {
		Bundle bundle = new Bundle();
		// The car is serialized to JSON under the key "car", the same way the list screen passes
		// it.
		bundle.putString("car", GsonUtils.getString(car));
		startActivity(CarDetailACtivity.class, bundle);
	}

	private Marker addMarker(LatLng point, int resID) {
		MarkerOptions option = new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(resID)).anchor(0.5f, 1f);
		return (Marker) mBaiduMap.addOverlay(option);
	}

	private void centerPoint(LatLng point) {
		MapStatus mapStatus = new MapStatus.Builder().target(point).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.ibn_pre:
			// ViewPager clamps the target to the valid page range, so pressing previous on page 0
			// or next on the last page stays put.
			vp.setCurrentItem(vp.getCurrentItem() - 1);
			break;
		case R.id.ibn_next:
			vp.setCurrentItem(vp.getCurrentItem() + 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Lifecycle calls are forwarded so that the MapView pauses, resumes and frees its
		// rendering with the activity.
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
