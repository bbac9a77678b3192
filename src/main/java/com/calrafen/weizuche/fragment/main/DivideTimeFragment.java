/*
 * Shows a list of hourly rental cars near the user's position and lets the user narrow it to one
 * rental station picked from an auto-complete box. When no location is stored on MyApplication,
 * onResume binds LocService; its first usable fix fills the address box and asks the server for a
 * default city, whose reply stores the city, unbinds the service and loads the car list. Each
 * request passes a number that matches one case of a single Handler: car list (0), station keyword
 * search (1), default city (2) or full station list (3). Query filters are read from
 * MyApplication: the chosen city, the stored location and the ScreeningData fields. The full
 * station list lives in stations_list and drives the drop-down and the name-to-id match, while
 * keyword results go to stations.
 */
package com.calrafen.weizuche.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.DivideCarDetailActivity;
import com.calrafen.weizuche.activity.dividetime.DivideCitiesActivity;
import com.calrafen.weizuche.adapter.DivideTimeCarAdapter;
import com.calrafen.weizuche.bean.CityDivide;
import com.calrafen.weizuche.bean.StationBean;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.model.DivideTimeCarListModel;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.LocService;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.view.AutoListView;
import com.calrafen.weizuche.view.InstantAutoComplete;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 点时租车
 */
public class DivideTimeFragment extends BaseFragment implements LocService.LocListener {
	protected static final Object TAG = "DivideTimeFragment";
	private Activity mActivity;
	/**
	 * Static, so it is shared by every instance of this fragment; setCurrentCity sets it, and
	 * onResume reads and clears it, so a city picked elsewhere still counts in a recreated
	 * fragment until the next resume.
	 */
	private static boolean isChoseCity = false;
	/**
	 * Static; only handler case 2 changes it, to false, after a default city arrives, so onResume
	 * keeps asking for one until a reply succeeds.
	 */
	private static boolean canSetDefaultCity = true;// 可以根据经纬度,设置默认的城市

	private InstantAutoComplete actv_address;
	private TextView tv_city;
	private View layout_city_loc2;

	/**
	 * The adapter wraps this same list, so the handler refills it in place with clear and addAll
	 * rather than replacing the reference.
	 */
	private List<DivideTimeCarListModel> divideTimeCarList = new ArrayList<DivideTimeCarListModel>();
	private DivideTimeCarAdapter adapter;

	/**
	 * Holds the results of the keyword search from handler case 1; MyOnLoadListener matches the
	 * typed name against it.
	 */
	private List<StationBean> stations = new ArrayList<StationBean>();
	/**
	 * Holds every station of the current city from handler case 3; it feeds the drop-down and the
	 * name-to-id match in the editor and item-click listeners, and setCurrentCity empties it when
	 * the city changes.
	 */
	private List<StationBean> stations_list = new ArrayList<StationBean>();
	/**
	 * Request parameters for reqNet, cleared at the start of each call so filters from an earlier
	 * query don't carry over.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * "0" marks that no coordinates are known yet; reqNet stops early while either value parses to
	 * zero.
	 */
	private String longitude = "0";
	private String latitude = "0";
	private String takeCarTime = "";
	private String returnCarTime = "";
	private String carType = "";
	private String minPrice = "";
	private String maxPrice = "";

	private ImageView iv_locaction;
	private LocService locService;
	/**
	 * Last text sent to the keyword search. It starts as a one-character value, so clearing the
	 * box before any typing still passes the length check in afterTextChanged and opens the
	 * station drop-down.
	 */
	private String lastStationName = "1";
	/**
	 * Station id resolved from the typed name; reqNet sends it only for a station-only query and
	 * refuses that query while it is empty.
	 */
	private String stationId = null;
	private boolean serviceBound = false;
	private Calendar currentCalendar;

	/** 是否仅仅搜索此网点的租车列表 */
	private boolean isWithStationQueryRentCars = false;

	private LinearLayout failure_layout;
	private LinearLayout success_layout;
	private TextView no_data_prompt_tv;

	private ImageView iv_line_left;
	private AutoListView lv_rent_car;

	/**
	 * State codes passed to loadState: list shown, no cars, or request failed.
	 */
	private int SUCCESS = 0;
	private int NO_DATA = 1;
	private int FAILURE = 2;


	/**
	 * Needs the inflated view, which is why onActivityCreated calls it; loading more is switched
	 * off here, so MyOnLoadListener is attached but idle until loading is enabled.
	 */
	private void findView() {
		layout_city_loc2 = f(R.id.layout_city_loc2);
		lv_rent_car = (AutoListView) f(R.id.lv_rent_car);
		iv_line_left = (ImageView) f(R.id.iv_line_left);
		success_layout = (LinearLayout) f(R.id.success_layout);
		failure_layout = (LinearLayout) f(R.id.failure_layout);
		// The prompt text sits inside the failure layout, so a click on either one retries the
		// query.
		no_data_prompt_tv = (TextView) failure_layout.findViewById(R.id.no_data_prompt_tv);
		lv_rent_car.setLoadEnable(false);
		lv_rent_car.setOnRefreshListener(new MyRefreshListener());
		lv_rent_car.setOnLoadListener(new MyOnLoadListener());
	}

	@Override
	protected int initContentView() {
		return R.layout.layout_divide_time;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so the lists, coordinates and
		// filters held in fields survive them.
		setRetainInstance(true);
		findView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing is done unless the main screen is showing this tab; otherwise resuming leaves
		// the list and the location service alone.
		if (MainActivity.mainPage == MainSelect.DIVIDE_TIME) {
			// Runs on every qualifying resume, so a new adapter and a fresh set of listeners are
			// attached each time; the adapter still wraps the same divideTimeCarList.
			setData();
			currentCalendar = Calendar.getInstance(Locale.CHINA);
			Date date = new Date();
			currentCalendar.setTime(date);
			iv_line_left.setFocusable(true);
			iv_line_left.setFocusableInTouchMode(true);

			// 直接获取设定的城市数据
			if (MyApplication.divideCity != null) {
				tv_city.setText(MyApplication.divideCity.cityName);
			}

			// Without a stored fix the location service is bound and the rest waits for
			// onGetLocListener; with one, the car list is requested at once.
			if (MyApplication.location == null) {
				startLocService();
			} else {
				/**
				 * 不是跳转页面过来的.直接获取首页设定的地址信息 根据经纬度交给后台判断,根据城市id列表中是否匹配
				 */
				if (isChoseCity) {
					tv_city.setFocusable(true);
					tv_city.requestFocus();
				} else {
					// Filling the box fires afterTextChanged, which calls reqNet4StationQuery with
					// the GPS address; that method ignores text equal to the location's address,
					// so no keyword search is sent.
					setAddress();
				}
				// 重置
				isChoseCity = false;
				isWithStationQueryRentCars = false;
				reqNet(isWithStationQueryRentCars);

				// 根据经纬度获取默认的城市.设置
				if (canSetDefaultCity) {
					reqNet4City();
				}

			}
		}
	}

	/**
	 * 网络获取默认的城市
	 */
	private void reqNet4City() {
		// Zero or negative coordinates skip the request, so an unusable fix never asks for a city;
		// the reply is handled in handler case 2.
		if (MyApplication.location != null && MyApplication.location.getLongitude() > 0
				&& MyApplication.location.getLatitude() > 0) {
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("longitude", MyApplication.location.getLongitude() + "");
			reqParams.put("latitude", MyApplication.location.getLatitude() + "");
			new NetAsyncTask(mActivity, handler, 2).execute(UrlValues.URL_DEFAULT_CITY, reqParams);
		}
	}

	@Override
	public void onStop() {
		// Releasing here keeps the location service bound only while the fragment is visible;
		// onResume binds it again if no fix was stored.
		unBind();
		super.onStop();
	}

	// 启动服务
	private void startLocService() {
		com.calrafen.weizuche.tools.T.showShort("正在定位你的位置....");
		// unBind sets conn to null, so a new connection is made before binding again.
		if (conn == null) {
			resetConn();
		}
		Intent intent = new Intent();
		intent.setClass(mActivity, LocService.class);
		mActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Builds a new adapter over divideTimeCarList on each call and sets the car click handler that
	 * opens the detail screen.
	 */
	protected void setData() {
		// 获取网点widget
		getLocWidget();
		adapter = new DivideTimeCarAdapter(mActivity.getApplicationContext(), divideTimeCarList);

		lv_rent_car.setAdapter(adapter);
		lv_rent_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mActivity, DivideCarDetailActivity.class);
				// The click position is one higher than the list index: position 1 opens
				// divideTimeCarList entry 0. All four extras come from that same entry.
				intent.putExtra("carId", divideTimeCarList.get(position - 1).getCarId());
				intent.putExtra("stationId", divideTimeCarList.get(position - 1).getStationId());
				intent.putExtra("latitude", divideTimeCarList.get(position - 1).getLatitude());
				intent.putExtra("longitude", divideTimeCarList.get(position - 1).getLongitude());
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.page_jump_in, R.anim.page_jump_out);
			}
		});

	}

	// 获取并设置网点位置
	private void getLocWidget() {
		tv_city = (TextView) layout_city_loc2.findViewById(R.id.tv_city);
		actv_address = (InstantAutoComplete) layout_city_loc2.findViewById(R.id.actv_address);
		// The keyboard action searches cars of the typed station only when that exact name is in
		// stations_list; the first match sets stationId and sends a station-only reqNet. The GPS
		// address is excluded so the auto-filled box never counts as a station. Returning true in
		// every case consumes the action.
		actv_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String stationName = actv_address.getText().toString().trim();
				if (!S.isEmpty(stationName) && stations_list != null && stations_list.size() > 0) {
					if (MyApplication.location == null || !stationName.equals(MyApplication.location.getAddrStr())) {
						for (StationBean station : stations_list) {
							if (station.stationName.equals(stationName)) {
								stationId = station.stationId;
								isWithStationQueryRentCars = true;
								reqNet(isWithStationQueryRentCars);
								break;
							}
						}
					}
				}
				return true;
			}
		});
		// Gaining focus shows the cached stations or, when none are cached, fetches them; handler
		// case 3 then opens the drop-down.
		actv_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 已有网点数据则直接展示
					if (stations_list != null && stations_list.size() != 0) {
						showDropDown();
					} else {
						// 网络请求auto completeTextview的列表
						reqNet4StationList();
					}

				}
			}
		});
		actv_address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Text that is not empty and differs from the last sent text starts a keyword
				// search and becomes the new lastStationName. For empty text lastStationName is
				// kept, and the list opens only if it has length 1: typing "a" and deleting it
				// opens the list, while clearing "ab" in one step does not.
				String text = s.toString();
				if (!S.isEmpty(text)) {
					if (!S.isEqual(text, lastStationName)) {
						lastStationName = text;
						// 在这里做联网查询网点工作
						reqNet4StationQuery(text);
					}
				} else {
					// 内容删光
					if (lastStationName.length() == 1) {
						// 已有网点数据则直接展示
						if (stations_list != null && stations_list.size() != 0) {
							showDropDown();
						} else {
							// 网络请求auto completeTextview的列表
							reqNet4StationList();
						}
					}
				}
			}
		});
		actv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The station is looked up from the box's text, as in the editor listener above,
				// not from the clicked position.
				String stationName = actv_address.getText().toString().trim();
				if (!S.isEmpty(stationName) && stations_list != null && stations_list.size() > 0) {
					if (MyApplication.location == null || !stationName.equals(MyApplication.location.getAddrStr())) {
						for (StationBean station : stations_list) {
							if (station.stationName.equals(stationName)) {
								stationId = station.stationId;
								isWithStationQueryRentCars = true;
								reqNet(isWithStationQueryRentCars);
								break;
							}
						}
					}
				}
			}
		});
		iv_locaction = (ImageView) layout_city_loc2.findViewById(R.id.iv_locaction);

		// 设置监听器
		tv_city.setOnClickListener(this);
		iv_locaction.setOnClickListener(this);
		actv_address.setOnClickListener(this);
		no_data_prompt_tv.setOnClickListener(this);
	}

	/**
	 * 联网获得点时租车的网点数据
	 */
	private void reqNet4StationList() {
		// Fetches all stations of MyApplication.divideCity with flag 3, and the reply fills
		// stations_list; the city must be set before this call.
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("cityId", MyApplication.divideCity.cityId);
		new NetAsyncTask(mActivity, handler, 3, false).execute(UrlValues.URL_STATIONS, reqParams);
	}

	/**
	 * 联网查询网点信息
	 * 
	 * @param key
	 */
	private void reqNet4StationQuery(String key) {
		// An empty key falls back to the cached list or a full fetch. A non-empty key equal to the
		// GPS address is skipped, as is any key while isChoseCity is set, because the box was just
		// cleared for the new city.
		if (S.isEmpty(key)) {
			// 已有网点数据则直接展示
			if (stations_list != null && stations_list.size() != 0) {
				showDropDown();
			} else {
				// 网络请求auto completeTextview的列表
				reqNet4StationList();
			}

		} else {
			if (MyApplication.location == null || !key.equals(MyApplication.location.getAddrStr())) {
				// 刚选择了城市,就不需要查询了!
				if (isChoseCity) {
					return;
				}
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("cityId", MyApplication.divideCity.cityId);
				reqParams.put("keyword", key);
				// The keyword is sent a second time under "###"; handler case 1 compares the "###"
				// value in the reply's data bundle with the box text.
				reqParams.put("###", key);
				new NetAsyncTask(mActivity, handler, 1, false).execute(UrlValues.URL_STATIONS_QUERY, reqParams);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Tapping the city label without a location fix starts locating instead of opening the
		// city list. The city list uses request code 1 and gets the current city name as "current"
		// when a city is set.
		switch (v.getId()) {
		case R.id.tv_city:
			if (MyApplication.location == null) {
				L.e(mActivity, "未定位成功，无法选择城市");
				startLocService();
			} else {
				if (MyApplication.divideCity != null) {
					Bundle bundle = new Bundle();
					bundle.putString("current", MyApplication.divideCity.cityName);
					com.calrafen.weizuche.tools.T.showShort("跳转到城市列表");
					((BaseActivity) mActivity).startActivityForResult(DivideCitiesActivity.class, bundle, 1);
				} else {
					((BaseActivity) mActivity).startActivityForResult(DivideCitiesActivity.class, null, 1);
				}

			}
			break;
		case R.id.iv_locaction:
			// 重新定位
			MyApplication.location = null;
			resetConn();
			actv_address.setText("");
			serviceBound = false;
			startLocService();
			break;
		case R.id.actv_address:
			String addr = actv_address.getText().toString().trim();
			if (!S.isEmpty(addr)) {

				reqNet4StationQuery(addr);
			} else {
				// 已有网点数据则直接展示
				if (stations_list != null && stations_list.size() != 0) {
					showDropDown();
				} else {
					// 网络请求auto completeTextview的列表
					reqNet4StationList();
				}

			}
			break;
		case R.id.no_data_prompt_tv:
			// 重新加载
			isWithStationQueryRentCars = false;
			reqNet(isWithStationQueryRentCars);
			break;
		}
	}

	/**
	 * 选择城市后,直接获取城市名称设置给当前城市的textview
	 * 
	 * @param divideCity
	 */
	public void setCurrentCity(CityDivide divideCity) {
		// A null city changes nothing. Emptying the box runs afterTextChanged with the station
		// cache already cleared, so when lastStationName has length 1 the new city's stations are
		// fetched at once.
		if (divideCity != null) {
			MyApplication.divideCity = divideCity;
			String currentCityName = divideCity.cityName;
			tv_city.setText(currentCityName);
			// 网点属于原来的城市,清空后按新城市重新获取
			stations_list.clear();
			stations.clear();
			/** 并且设置地址的数据为空,需要重新获取 */
			actv_address.setText("");
			// Read by onResume to focus the label and skip writing the GPS address, and by
			// reqNet4StationQuery to skip searching; the next onResume clears it.
			isChoseCity = true;
		}
	}

	@Override
	public void onGetLocListener(BDLocation loc) {
		// A fix is taken only with positive coordinates and an address, and only while no fix is
		// stored, so later callbacks are ignored until the locate button clears
		// MyApplication.location. The coordinates are also copied to fields as reqNet's fallback.
		if (loc != null && loc.getLatitude() > 0 && loc.getLongitude() > 0 && !S.isEmpty(loc.getAddrStr())) {
			if (MyApplication.location == null) {
				com.calrafen.weizuche.tools.T.showShort("定位成功！");
				MyApplication.location = loc;
				latitude = String.valueOf(loc.getLatitude());
				longitude = String.valueOf(loc.getLongitude());
				// 设置位置
				setAddress();
				// 网络获取城市
				reqNet4City();
			}
		}
	}

	// 设置根据gps信息查询地址的数据
	private void setAddress() {
		if (MyApplication.location != null) {
			String addr = MyApplication.location.getAddrStr();
			if (!S.isEmpty(addr) && actv_address != null) {
				actv_address.setText(addr);
			}
		}
	}

	// 释放服务
	private void unBind() {
		// serviceBound becomes true only in onServiceConnected. Calling this before a bind completes,
		// or a second time, does nothing.
		if (serviceBound) {
			if (locService != null) {
				locService.setLocListener(null);
			}
			locService = null;
			if (conn != null) {
				mActivity.unbindService(conn);
			}
			conn = null;
			Intent intent = new Intent();
			intent.setClass(mActivity, LocService.class);
			mActivity.stopService(intent);
			serviceBound = false;
		}
	}

	@Override
	public void onDestroy() {
		// onStop has usually unbound already. serviceBound is then false and this call is a no-op.
		unBind();
		super.onDestroy();
	}

	/**
	 * Builds the car-list query in map from the location, city, station and ScreeningData filters
	 * and sends it with flag 0; handler case 0 shows the result.
	 */
	private void reqNet(boolean isStationQuery) {
		map.clear();
		// 优先使用定位得到的经纬度
		if (MyApplication.location != null && MyApplication.location.getLongitude() > 0
				&& MyApplication.location.getLatitude() > 0) {
			longitude = String.valueOf(MyApplication.location.getLongitude());
			latitude = String.valueOf(MyApplication.location.getLatitude());
		} else if (Double.valueOf(longitude) == 0 || Double.valueOf(latitude) == 0) {
			// 为空的数据!当做异常值处理
			return;
		}

		// Here both coordinates are non-zero: either the stored fix was positive or earlier values
		// were copied. With no fix and the initial "0", Double.valueOf gives 0.0 and the method
		// has already returned.
		map.put("longitude", longitude);
		map.put("latitude", latitude);

		// 如果只是搜索此网点的租车列表,那么只需要城市id和网点id就可以了!
		if (!isStationQuery) {
			if (MyApplication.divideCity != null && !S.isEmpty(MyApplication.divideCity.cityId)) {
				map.put("cityId", MyApplication.divideCity.cityId);
			}
		} else {
			// For a station-only query the city id is read from MyApplication.divideCity, which
			// must be set; with no stationId the user is told to pick a valid station and nothing
			// is sent.
			map.put("cityId", MyApplication.divideCity.cityId);
			if (!S.isEmpty(stationId)) {
				map.put("stationId", stationId);
				Log.e("stationId", stationId + "");
			} else {
				com.calrafen.weizuche.tools.T.showShort("请选择正确的网点名之后在筛选");
				return;
			}

		}

		// 如果没有选择租车时间和还车时间,那么默认就是空!
		takeCarTime = MyApplication.ScreeningData.divideTakeCarTime;
		returnCarTime = MyApplication.ScreeningData.divideReturnCarTime;
		// The times are sent only as a pair; if either one is null or empty, neither is sent.
		if (takeCarTime != null && returnCarTime != null && !takeCarTime.isEmpty() && !returnCarTime.isEmpty()) {
			map.put("takeCarTime", takeCarTime);
			map.put("returnCarTime", returnCarTime);
		}

		// 车型
		carType = MyApplication.ScreeningData.divideCarType;
		// A car type of "0" is treated like no car type and left out.
		if (!S.isEmpty(carType) && !"0".equals(carType)) {
			map.put("carType", carType);
		}

		// 价格
		minPrice = MyApplication.ScreeningData.divideMixPrice;
		maxPrice = MyApplication.ScreeningData.divideMaxPrice;

		if (!S.isEmpty(minPrice)) {
			map.put("minPrice", minPrice);
		}
		if (!S.isEmpty(maxPrice)) {
			map.put("maxPrice", maxPrice);
		}

		// 品牌
		if (MyApplication.ScreeningData.brand != null) {
			// Brand and series ids are sent whenever those objects exist.
			map.put("brandId", MyApplication.ScreeningData.brand.brandId);
		}
		// 车系
		if (MyApplication.ScreeningData.series != null) {
			map.put("seriesId", MyApplication.ScreeningData.series.seriesId);
		}

		// Flag 0 matches the handler case that parses the car list; true is passed as the task's
		// is_show_loading.
		new DivideTimeListTask(mActivity, handler, 0, true).execute(UrlValues.BASE_URL + "/car/hr/queryList", map);

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case handles the reply of the request that passed the same number.
			switch (msg.what) {
			// For the car list, a non-empty parsed list replaces the shown cars and shows the
			// list. An empty list, an empty payload or JSON that JsonUtil.valid rejects shows the
			// no-data prompt and leaves the old cars in the adapter; a null reply shows the
			// failure prompt.
			case 0:
				if (msg.obj != null) {
					String json = msg.obj.toString();
					L.e(this, json);
					if (!S.isEmpty(json) && JsonUtil.valid(json)) {
						String data = JsonUtil.getOriginData(json);
						if (!S.isEmpty(data) && data != null) {

							Gson gson = new Gson();
							java.lang.reflect.Type objectType = new TypeToken<ArrayList<DivideTimeCarListModel>>() {
							}.getType();
							List<DivideTimeCarListModel> cars = gson.fromJson(data, objectType);

							L.i(this, "获取的网络列表==> " + cars.size());
							if (cars.size() != 0) {
								divideTimeCarList.clear();
								divideTimeCarList.addAll(cars);
								adapter.notifyDataSetChanged();
								loadState(SUCCESS);
								tv_city.setEnabled(true);
							} else {
								loadState(NO_DATA);
							}
						} else {
							loadState(NO_DATA);
						}
					} else {
						loadState(NO_DATA);
					}

				} else {
					loadState(FAILURE);
				}
				break;
			case 1:
				// 文本框显示的数据
				if (msg.obj != null) {
					// Replies to an older keyword are dropped: if the bundle's "###" value is
					// missing or differs from the current box text, the break leaves the switch
					// without touching the drop-down. Example: a reply for "ab" that arrives while
					// the box shows "abc" changes nothing.
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String sign = bundle.getString("###");
						String key = null;
						Editable editable = actv_address.getText();
						if (editable != null) {
							key = editable.toString();
						}
						if (S.isEmpty(sign) || S.isEmpty(key) || !sign.equals(key)) {
							L.i(DivideTimeFragment.TAG, "文本框中的内容已经改变，接口返回的数据和当前显现在文本框的内容不对应,不显示下拉提示列表");
							break;// 文本框中的内容已经改变
						}
					}

					String json = msg.obj.toString();
					if (!S.isEmpty(json) && JsonUtil.valid(json)) {
						String data = JsonUtil.getOriginData(json);
						if (!S.isEmpty(data)) {
							Gson gson = new Gson();
							java.lang.reflect.Type objectType = new TypeToken<ArrayList<StationBean>>() {
							}.getType();
							List<StationBean> stationsTmp = gson.fromJson(data, objectType);
							// Results go to stations, not stations_list, and an empty result keeps
							// the previous ones. The adapter is replaced, but the drop-down is not
							// opened here.
							if (stationsTmp != null && stationsTmp.size() > 0) {
								if (stations == null) {
									stations = new ArrayList<StationBean>();
								} else {
									stations.clear();
								}
								stations.addAll(stationsTmp);

								List<String> stationNames = new ArrayList<String>();
								for (StationBean bean : stations) {
									stationNames.add(bean.stationName.trim());
								}

								ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.item, stationNames);
								actv_address.setAdapter(arrayAdapter);
								arrayAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case 2:
				// 根据经纬度获取的默认城市
				if (msg.obj != null) {
					String json = msg.obj.toString();
					if (JsonUtil.valid(json)) {
						String data = JsonUtil.getOriginData(json);
						if (!S.isEmpty(data)) {
							CityDivide divideCity = GsonUtils.parse2Bean(data, CityDivide.class);
							if (divideCity != null) {
								MyApplication.divideCity = divideCity;
								tv_city.setText(divideCity.cityName);
								L.i(this, "根据经纬度获取的城市名称是: " + divideCity.cityName);
								L.i(this, "根据经纬度获取的城市id是: " + divideCity.cityId);
								// 获取城市之后重置
								canSetDefaultCity = false;

								// 1:释放服务 2:重新获取网点之下的所有租车列表信息
								unBind();
								isWithStationQueryRentCars = false;
								reqNet(isWithStationQueryRentCars);

								tv_city.setEnabled(true);
							}
						}
					}
				} else {
					com.calrafen.weizuche.tools.T.showShort(StrValues.ERR_NO_NET);
				}
				break;
			case 3:
				// 网络获取网点数据
				if (msg.obj != null) {
					String json = msg.obj.toString();
					if (!S.isEmpty(json) && JsonUtil.valid(json)) {
						String data = JsonUtil.getOriginData(json);
						if (!S.isEmpty(data)) {
							Gson gson = new Gson();
							Log.e("data", data);
							java.lang.reflect.Type objectType = new TypeToken<ArrayList<StationBean>>() {
							}.getType();
							List<StationBean> stationsList = gson.fromJson(data, objectType);
							if (stationsList != null && stationsList.size() > 0) {
								if (stations_list == null) {
									stations_list = new ArrayList<StationBean>();
								} else {
									stations_list.clear();
								}
								stations_list.addAll(stationsList);
								// 展示
								showDropDown();
							}
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * 查询点时租车列表的任务
	 */
	public class DivideTimeListTask extends NetAsyncTask {

		/**
		 * Adds nothing to NetAsyncTask but this constructor, which passes all four arguments
		 * through.
		 */
		public DivideTimeListTask(Context context, Handler handler, int flag, boolean is_show_loading) {
			super(context, handler, flag, is_show_loading);
		}
	}

	/**
	 * Builds a new connection whose callback takes the service from the binder, registers this
	 * fragment as its listener, starts locating and marks the service bound so unBind can undo it
	 * later. startLocService calls this when conn is null, and the locate button calls it on every
	 * tap.
	 */
	private void resetConn() {
		conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				locService = ((LocService.MsgBinder) service).getService();
				locService.setLocListener(DivideTimeFragment.this);
				locService.locYours();
				serviceBound = true;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
	}

	/**
	 * The connection used by the first bind; it acts the same way as the one resetConn builds.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			locService = ((LocService.MsgBinder) service).getService();
			locService.setLocListener(DivideTimeFragment.this);
			locService.locYours();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * 展示Autocompletetextview下拉列表中的文字显示
	 */
	private void showDropDown() {
		// Rebuilds the drop-down from stations_list with trimmed names and opens it; an empty
		// cache gives an empty list.
		List<String> stationNames = new ArrayList<String>();
		for (StationBean station : stations_list) {
			stationNames.add(station.stationName.trim());
		}
		Log.w("stationNames", stationNames.toString());
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.item, stationNames);
		actv_address.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();
		actv_address.showDropDown();
	}

	/**
	 * 设置装载三种状态:
	 * 
	 * @param state
	 */
	private void loadState(int state) {
		// isAdded guards getResources, which needs the fragment attached to an activity, so a
		// reply that arrives after detaching changes nothing.
		if (isAdded()) {
			if (state == SUCCESS) {
				// 成功的时候
				success_layout.setVisibility(View.VISIBLE);
				failure_layout.setVisibility(View.GONE);
				failure_layout.setClickable(false);
			} else if (state == NO_DATA) {
				// 显示失败的时候,列表不可见,并且设置了点击事件为true
				success_layout.setVisibility(View.GONE);
				failure_layout.setVisibility(View.VISIBLE);
				failure_layout.setClickable(true);
				if (isAdded()) {
					no_data_prompt_tv.setText(getResources().getString(R.string.list_no_car_data));
				}
				// The retry keeps the current mode, so after a station-only query it asks for the
				// same station again.
				failure_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reqNet(isWithStationQueryRentCars);
					}
				});
			} else if (state == FAILURE) {
				success_layout.setVisibility(View.GONE);
				failure_layout.setVisibility(View.VISIBLE);
				failure_layout.setClickable(true);
				no_data_prompt_tv.setText(getResources().getString(R.string.load_failure));
				failure_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reqNet(isWithStationQueryRentCars);
					}
				});
			}
		}
	}

	class MyRefreshListener implements AutoListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Pull to refresh always reloads the whole city, and the refresh indicator ends as
			// soon as reqNet returns.
			isWithStationQueryRentCars = false;
			reqNet(isWithStationQueryRentCars);
			lv_rent_car.onRefreshComplete();
		}
	}

	class MyOnLoadListener implements AutoListView.OnLoadListener {
		@Override
		public void onLoad() {

			// Matches the typed name against the keyword results in stations; every matching entry
			// sends its own station-only request, and the load indicator ends afterwards either
			// way.
			String stationName = actv_address.getText().toString().trim();
			if (!S.isEmpty(stationName) && stations != null && stations.size() > 0) {
				for (StationBean station : stations) {
					if (!S.isEmpty(stationName) && !S.isEmpty(station.stationName) && station.stationName.equals(stationName)) {
						stationId = station.stationId;
						isWithStationQueryRentCars = true;
						reqNet(isWithStationQueryRentCars);
					}
				}
			}

			lv_rent_car.onLoadComplete();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for binding the service, starting activities and running requests; every other
		// lifecycle method shown uses it after this point.
		mActivity = activity;
	}
}
