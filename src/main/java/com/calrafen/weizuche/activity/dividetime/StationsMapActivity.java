/*
 * Shows a station's car-return area on a Baidu map. initWidget reads stationId and the station
 * coordinates from the Intent and, if an id is present, posts it to the enclosure endpoint through
 * NetAsyncTask. StationEnclosureHandler receives the reply, parses its "data" field into
 * StationEnclosureModel entries and passes them to analyticalCoords. That method parses each
 * entry's coords according to its type into the shared fields childCoordsList, childCoords and r,
 * which addCustomElements then reads to draw polygon or circle overlays. With no entries, the map
 * is centred on the station and a marker is placed there instead.
 */
package com.calrafen.weizuche.activity.dividetime;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.model.StationEnclosureModel;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationsMapActivity extends BaseActivity {
	BaiduMap mBaiduMap;
	MapView mMapView;
	String stationId;
	/**
	 * Request parameters; cleared before each request so no stale keys are sent.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	List<StationEnclosureModel> stationModel = new ArrayList<StationEnclosureModel>();
	/**
	 * Scratch state: analyticalCoords writes these just before addCustomElements and setCenter
	 * read them, so the two must be called in that order.
	 */
	StationEnclosureModel.ChildCoords childCoords;
	ArrayList<StationEnclosureModel.ChildCoords> childCoordsList;
	double r;
	/**
	 * Codes compared with each entry's type string after Integer.parseInt.
	 */
	final int POLYGON = 1;
	final int CIRCLE = 2;
	final int POLYGONS = 3;

	private double stationLatitude;
	private double stationLongitude;

	StationEnclosureHandler stationHandler;

	@Override
	protected int initContentView() {
		// Baidu's SDK must be initialised before a MapView is created; doing it here puts it ahead
		// of the layout this method returns.
		SDKInitializer.initialize(getApplicationContext());
		return R.layout.activity_stations_map;
	}

	@Override
	public void initWidget() {
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		initTitle();

		stationId = getIntent().getStringExtra("stationId");
		// Missing coordinates default to 0, which the handler treats as having no station
		// position.
		stationLatitude = getIntent().getDoubleExtra("latitude", 0);
		stationLongitude = getIntent().getDoubleExtra("longitude", 0);
		if (!S.isEmpty(stationId)) {
			getStationEnclosure();
		} else {
			T.showShort("未获取到网点信息");
		}
	}

	@Override
	public void widgetClick(View v) {
	}

	private void initTitle() {
		TitleManager.getInstance(this).showBack(R.string.enclosure_map,
				new TitleCallback() {

					@Override
					public void handler(View view) {
						finish();
					}
				});
	}

	/**
	 * 获取还车区域 对应网点
	 */
	private void getStationEnclosure() {
		stationHandler = new StationEnclosureHandler();
		map.clear();
		map.put("stationId", stationId);
		// The reply is delivered as a Message to stationHandler.
		new NetAsyncTask(this, stationHandler, 2).execute(
				UrlValues.URL_STATION_ENCLOSURE, map);
	}

	/***
	 * 根据绘制的不同图形，调用不同的方法
	 * 
	 * @param type
	 *            还车区域 类型
	 */
	public void addCustomElements(int type) {
		// analyticalCoords 对每个元素调用一次,每个图形只画一次
		switch (type) {
		// 添加多边形的方法
		case POLYGON:

			// This branch uses exactly the first four points: a list with fewer than four throws
			// IndexOutOfBoundsException, and any extra points are ignored.
			LatLng pt1 = new LatLng(childCoordsList.get(0).getLat(),
					childCoordsList.get(0).getLng());
			LatLng pt2 = new LatLng(childCoordsList.get(1).getLat(),
					childCoordsList.get(1).getLng());
			LatLng pt3 = new LatLng(childCoordsList.get(2).getLat(),
					childCoordsList.get(2).getLng());
			LatLng pt4 = new LatLng(childCoordsList.get(3).getLat(),
					childCoordsList.get(3).getLng());
			List<LatLng> pts = new ArrayList<LatLng>();
			pts.add(pt1);
			pts.add(pt2);
			pts.add(pt3);
			pts.add(pt4);
			OverlayOptions ooPolygon = new PolygonOptions().points(pts)
					.stroke(new Stroke(1, 0xAA00FF00)).fillColor(0x50CCCCCC);
			mBaiduMap.addOverlay(ooPolygon);
			break;
		// 添加圆形覆盖物的方法
		case CIRCLE:
			// The circle is centred on childCoords, and its radius is r truncated to an int. A
			// hidden dot is also added at the same centre.
			LatLng llCircle = new LatLng(childCoords.getLat(),
					childCoords.getLng());
			OverlayOptions ooCircle = new CircleOptions()
					.fillColor(0x50CCCCCC).center(llCircle)
					.stroke(new Stroke(1, 0xAA00FF00))
					.radius((int) r);
			mBaiduMap.addOverlay(ooCircle);

			LatLng llDot = new LatLng(childCoords.getLat(),
					childCoords.getLng());
			OverlayOptions ooDot = new DotOptions().center(llDot).radius(6)
					.color(0xFF0000FF).visible(false);
			mBaiduMap.addOverlay(ooDot);
			break;
		// 添加多个多边形的方法
		case POLYGONS:
			// Unlike POLYGON, this branch uses every point, in the order given.
			List<LatLng> ptss = new ArrayList<LatLng>();
			for (int j = 0; j < childCoordsList.size(); j++) {
				LatLng pt = new LatLng(childCoordsList.get(j).getLat(),
						childCoordsList.get(j).getLng());
				ptss.add(pt);
			}
			OverlayOptions ooPolygon3 = new PolygonOptions().points(ptss)
					.stroke(new Stroke(1, 0xAA00FF00))
					.fillColor(0x50CCCCCC);
			mBaiduMap.addOverlay(ooPolygon3);
			break;
		default:
			break;
		}
	}

	/***
	 * 根据不同的类型分别绘制不同的图形
	 * 
	 * @param stationModel
	 */
	private void analyticalCoords(List<StationEnclosureModel> stationModel) {
		for (int i = 0; i < stationModel.size(); i++) {

			switch (Integer.parseInt(stationModel.get(i).getType())) {
			case POLYGON:
				try {
					JSONArray jsonArray = new JSONArray(stationModel.get(i)
							.getCoords());
					Gson gson = new Gson();
					// The previous list is emptied and then replaced by the newly parsed one.
					if (childCoordsList != null) {
						childCoordsList.clear();
					}
					childCoordsList = gson.fromJson(jsonArray.toString(),
							new TypeToken<ArrayList<StationEnclosureModel.ChildCoords>>() {
							}.getType());
					Log.e("POLYGON", "" + childCoordsList.toString());
					// Only the first entry moves the map, so the view centres on that shape.
					if (i == 0)
						setCenter();
					addCustomElements(POLYGON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CIRCLE:
				try {

					JSONObject jsonObj = new JSONObject(stationModel.get(i)
							.getCoords());
					Gson gson = new Gson();
					this.childCoords = gson.fromJson(jsonObj.toString(),
							new TypeToken<StationEnclosureModel.ChildCoords>() {
							}.getType());
					Log.e("CIRCLE", "" + childCoords.toString());
					// Rounds the radius to two decimals with a fixed locale so the dot separator
					// parses back. Example: "150.456" gives 150.46, which addCustomElements
					// truncates to 150. A radius of 0 skips both centring and drawing.
					r = Double.parseDouble(String.format(Locale.US, "%.2f",
							Double.valueOf(childCoords.getR())));
					if (r != 0) {
						if (i == 0)
							setCenter();
						addCustomElements(CIRCLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case POLYGONS:
				try {
					JSONArray jsonArray = new JSONArray(stationModel.get(i)
							.getCoords());
					Gson gson = new Gson();
					if (childCoordsList != null) {
						childCoordsList.clear();
					}
					childCoordsList = gson.fromJson(jsonArray.toString(),
							new TypeToken<ArrayList<StationEnclosureModel.ChildCoords>>() {
							}.getType());
					Log.e("POLYGONS", "" + childCoordsList.toString());
					if (i == 0)
						setCenter();
					addCustomElements(POLYGONS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Anchor (0.5, 1) puts the bottom centre of the icon on the point, so the marker's tip marks
	 * the station.
	 */
	private Marker setMarker(double latitude, double longitude, int resID) {
		// 定义Maker坐标点
		LatLng point = new LatLng(latitude, longitude);
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(resID);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point)
				.icon(bitmap).anchor(0.5f, 1f);
		// 在地图上添加Marker，并显示
		return (Marker) mBaiduMap.addOverlay(option);
	}

	public void setCenter() {
		Double stationElementsLa = 0.0;
		Double stationElementsLo = 0.0;
		// Once a polygon has filled childCoordsList, its first point is used. For a circle as the
		// first entry the list is still null here, so childCoords supplies the centre.
		if (childCoordsList != null) {
			stationElementsLa = childCoordsList.get(0).getLat();
			stationElementsLo = childCoordsList.get(0).getLng();
		} else {
			stationElementsLa = childCoords.getLat();
			stationElementsLo = childCoords.getLng();
		}

		if (stationElementsLa != null && stationElementsLo != null) {
			centerPoint(stationElementsLa, stationElementsLo);
			L.i(this, "stationElementsLa=" + stationElementsLa
					+ "---------stationElementsLo=" + stationElementsLo);
		}
	}

	/**
	 * 地图中心点根据经纬度
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public void centerPoint(double latitude, double longitude) {
		// Only the map target changes; the current zoom level is kept.
		LatLng cenpt = new LatLng(latitude, longitude);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	public void resetClick() {
	}

	/**
	 * 清除所有覆盖物
	 */
	public void clearClick() {
		// Removes every overlay, including the enclosure shapes and the station marker.
		mMapView.getMap().clear();
	}

	@Override
	protected void onPause() {
		// The MapView's own lifecycle calls are forwarded so the map pauses, resumes and frees its
		// resources with the activity.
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

	class StationEnclosureHandler extends Handler {
		public StationEnclosureHandler() {
			super();
		}

		public StationEnclosureHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Replies that are empty or fail JsonUtil.valid are dropped without a message.
			if (msg.obj != null) {
				String json = msg.obj.toString();
				Log.e("obj", (msg.obj).toString());
				if (JsonUtil.valid(json)) {

					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						// optString yields an empty string for a missing key; Gson parses that to
						// null, which lands in the no-area branch below.
						String data = obj.optString("data");
						if (data != null) {
							// 将json字符串转换成指定对象
							Gson gson = new Gson();
							stationModel = gson.fromJson(data,
									new TypeToken<ArrayList<StationEnclosureModel>>() {
									}.getType());
							if (stationModel != null
									&& stationModel.size() != 0) {
								analyticalCoords(stationModel);
							} else {
								T.showShort("该网点没有还车区域");
								// Zero coordinates come from the Intent defaults, so no marker is
								// drawn when the station position was not passed.
								if (stationLatitude != 0
										&& stationLongitude != 0) {
									centerPoint(stationLatitude,
											stationLongitude);
									setMarker(stationLatitude,
											stationLongitude,
											R.drawable.station_maps_icon);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("result", "没解析出来");
					}
				}
			}
		}
	}
}
