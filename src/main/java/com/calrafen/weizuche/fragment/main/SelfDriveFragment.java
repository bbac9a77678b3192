/*
 * Shows rentable self-drive cars near the user's position and lets the list be narrowed to one
 * rental station. Each resume on the self-drive tab rebuilds the list. If no fix is stored, it
 * then binds LocService and waits for onGetLocListener. Otherwise it queries cars at once and may
 * ask for a default city. Network replies return through one Handler keyed by msg.what: code 0 for
 * cars, 1 for keyword station search, 2 for default city and 3 for the full station list.
 * Location, the current city and the screening filters live in static MyApplication fields, so
 * other screens share them.
 */
package com.calrafen.weizuche.fragment.main;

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
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.selfdrive.CarDetailACtivity;
import com.calrafen.weizuche.activity.selfdrive.CitiesActivity;
import com.calrafen.weizuche.adapter.RentCarAdapter2;
import com.calrafen.weizuche.bean.City;
import com.calrafen.weizuche.bean.RentCarBean;
import com.calrafen.weizuche.bean.StationBean;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.LocService;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;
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
 * 自驾 fragment
 */
public class SelfDriveFragment extends BaseFragment implements
		LocService.LocListener {

	/**
	 * TAG is typed Object and is only passed to the L logging helper as the tag.
	 */
	protected static final Object TAG = SelfDriveFragment.class.getSimpleName();
	private TextView tv_city;
	private InstantAutoComplete actv_address;
	private ImageView iv_locaction;
	private Calendar currentCalendar;
	private ImageView iv_line_left;
	/**
	 * Parameter map reused by every car request; reqNet clears it before filling it, or swaps in a
	 * fresh empty map when it gives up.
	 */
	Map<String, String> reqParams = new HashMap<String, String>();
	private View success_layout;

	// 定位集合属性
	private String longitude = "0";
	/**
	 * Last copied coordinates as strings; "0" means none yet, and reqNet refuses to query while
	 * either is zero and no fix is stored.
	 */
	private String latitude = "0";

	private View layout_city_loc2;
	private AutoListView lv_rent_car;
	public List<RentCarBean> carList;
	private RentCarAdapter2 adapter;
	private LocService locService;

	/**
	 * Results of the latest keyword search (code 1); only the pull-up load listener searches this
	 * list, while the editor and dropdown listeners search stations_list.
	 */
	private List<StationBean> stations;
	/**
	 * Set only when a typed station name exactly matches a loaded station; reqNet sends it only
	 * for station-filtered queries and aborts those when it is empty.
	 */
	private String stationId = null;
	private String takeCarTime;
	private String returnCarTime;
	private String carType;
	private String minPrice;
	private String maxPrice;
	private String brandId;
	private String seriesId;

	/**
	 * True from onServiceConnected until unBind; all teardown in unBind is gated on it.
	 */
	private boolean serviceBound = false;
	private Activity mActivity;
	/**
	 * Set by setCurrentCity; the next onResume focuses the city label instead of refilling the
	 * address with the street address, then clears it.
	 */
	private boolean isChoseCity = false;
	/** 标记是否是根据网点 查询 筛选列表条件 */
	private boolean isWithStationQueryRentCars = false;
	/** 无数据 或 无网时 的布局 */
	private View layout_no_network;
	private TextView tv_no_network;
	/**
	 * Static, so it outlives this instance: once a default city has been resolved from
	 * coordinates, no later instance asks again while the process lives.
	 */
	private static boolean canSetDefaultCity = true;

	@Override
	protected int initContentView() {
		return R.layout.layout_self_drive;
	}

	/**
	 * Looks up the list and status views only; the location header widgets are wired later by
	 * getLocWidget through setData.
	 */
	private void findView() {
		layout_city_loc2 = f(R.id.layout_city_loc2);
		lv_rent_car = (AutoListView) f(R.id.lv_rent_car);
		iv_line_left = (ImageView) f(R.id.iv_line_left);
		layout_no_network = f(R.id.layout_no_network);

		success_layout = f(R.id.success_layout);
		tv_no_network = (TextView) f(R.id.tv_no_network);

		// Pull-down refresh reloads without the station filter, while pull-up reloads filtered by
		// the typed station; see the listener classes at the end.
		lv_rent_car.setLoadEnable(true);
		lv_rent_car.setOnRefreshListener(new MyRefreshListener());
		lv_rent_car.setOnLoadListener(new MyOnLoadListener());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps the fields across configuration changes, while findView
		// looks the views up again on each call.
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
		// All setup runs only when the main activity reports the self-drive tab as current;
		// otherwise resuming does nothing.
		if(MainActivity.mainPage == MainSelect.SELF_DRIVE){
			// Builds a fresh empty list and adapter on every resume, so cars are fetched again
			// rather than kept.
			setData();
			currentCalendar = Calendar.getInstance(Locale.CHINA);
			Date date = new Date();
			currentCalendar.setTime(date);
			iv_line_left.setFocusable(true);
			iv_line_left.setFocusableInTouchMode(true);
			//设置标题中的城市名称
			if(MyApplication.currentCity!=null){
				tv_city.setText(MyApplication.currentCity.cityName);
			}
			
			// Without a stored fix, the service is bound and the car request waits for the fix and
			// default city; with one, cars are queried immediately.
			if(MyApplication.location == null){
				startLocService();
			}else{
				if(isChoseCity){
					tv_city.setFocusable(true);
					tv_city.requestFocus();
				}else{
					setAddress();
				}
				isChoseCity = false;
				isWithStationQueryRentCars = false;
				// Always the unfiltered query here: coordinates, city and the shared screening
				// filters.
				reqNet(isWithStationQueryRentCars);
				//根据经纬度定位默认城市
				if(canSetDefaultCity){
					reqNet4City();
				}
			}
		}
	}
	
	/** 根据经纬度请求默认城市接口 */
	private void reqNet4City() {
		// Only positive coordinates are sent, so a zero reading or a western or southern one skips
		// the request.
		if(MyApplication.location!=null &&
				MyApplication.location.getLongitude() > 0 &&
				MyApplication.location.getLatitude() > 0){
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("longitude", "" + MyApplication.location.getLongitude());
			reqParams.put("latitude", "" + MyApplication.location.getLatitude());
			L.i(TAG, "根据经纬度 获取 城市信息");
			L.showMap(TAG, reqParams);
			// Falls back to the application context when the fragment is not attached; the reply
			// comes back through handler as code 2.
			if(mActivity!=null){
				L.i(TAG, "mActivity不为null");
				new NetAsyncTask(mActivity, handler,2).execute(
						UrlValues.URL_DEFAULT_CITY, reqParams);
			}else{
				L.i(TAG, "mActivity为null");
				new NetAsyncTask(MyApplication.getContext(), handler,2).execute(
						UrlValues.URL_DEFAULT_CITY, reqParams);
			}
		}
	}

	@Override
	public void onStop() {
		// Leaving the screen stops the location service; the next onResume binds again only if no
		// fix was stored meanwhile.
		unBind();
		super.onStop();
	}

	/**
	 * 开启定位服务
	 */
	private void startLocService() {
		T.showShort("正在定位你的位置....");
		
			// After unBind, conn is null; resetConn rebuilds it.
			resetConn();
			if (conn != null) {
				Intent intent = new Intent();
				intent.setClass(mActivity, LocService.class);
				// BIND_AUTO_CREATE creates the service if needed; the fragment becomes its
				// listener only once onServiceConnected runs.
				mActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			}
	}

	protected void setData() {
		getLocWidget();
		carList = new ArrayList<RentCarBean>();
		adapter = new RentCarAdapter2(mActivity.getApplicationContext());
		// The adapter is handed carList itself; the handler later clears and refills that same
		// list before notifying.
		adapter.addList(carList);
		lv_rent_car.setAdapter(adapter);
		lv_rent_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shifted by one because the list's first row is not a car. Taps on that header
				// row and on the footer are ignored.
				if (position < 1 || position > carList.size()) {
					return;
				}
				// position - 1 maps a list row past the header to the adapter index: tapping the
				// row at position 1 opens the car at index 0.
				RentCarBean car = (RentCarBean) adapter.getItem(position - 1);
				// The car goes to the detail screen as a JSON string under the key "car".
				String carStr = GsonUtils.getString(car);
				Bundle bundle = new Bundle();
				bundle.putString("car", carStr);
				((BaseActivity) mActivity).startActivity(
						CarDetailACtivity.class, bundle);
			}
		});
	}

	private void getLocWidget() {
		tv_city = (TextView) layout_city_loc2.findViewById(R.id.tv_city);
		actv_address = (InstantAutoComplete) layout_city_loc2.findViewById(R.id.actv_address);
		
		//点击  键盘按钮的搜索按钮
		actv_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action looks up the trimmed text; nothing happens unless
				// stations_list is loaded and the text differs from the located street address.
				String stationName = actv_address.getText().toString().trim();
				if(!S.isEmpty(stationName) && stations_list!=null
						&& stations_list.size() > 0){
					if(MyApplication.location == null || 
							!stationName.equals(MyApplication.location.getAddrStr())){
						//匹配集合 获取 操作的网点 id
						Log.e("stations_list", ""+stations_list.size());
						for (StationBean stationBean : stations_list) {
							// Exact, case-sensitive match against the name as received, not the
							// trimmed name shown in the dropdown; the first match wins.
							if(stationBean.stationName.equals(stationName)){
								stationId = stationBean.stationId;
								isWithStationQueryRentCars = true;
								reqNet(isWithStationQueryRentCars);
								break;
							}
						}
					}
				}
				// The action is consumed in every case, even when no station matched.
				return true;
			}
		});
		
		actv_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus fetches the city's full station list when none is loaded,
				// otherwise reopens the dropdown from it.
				if(hasFocus){
					if(stations_list==null || stations_list.size() == 0){
						reqNet4StationList();
					}else{
						showDropDown();
					}
				}
			}
		});
		
		actv_address.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if(!S.isEmpty(text)){
					//进行网点检索
					if(!S.isEqual(text, lastStationName)){
						lastStationName = text;
						reqNet4StationQuery(text);
					}
				}else{
					// Clearing the field reopens the full station list only when the last queried
					// text was one character, as when the final letter of "a" is deleted.
					if(lastStationName.length() == 1){
						if(stations_list==null || stations_list.size() == 0){
							reqNet4StationList();
						}else{
							showDropDown();
						}
					}
				}
			}
		});
		
		actv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Runs after a dropdown entry is picked, so the field holds that name; a match
				// starts the station-filtered query and moves focus to the city label.
				String stationName = actv_address.getText().toString().trim();
				if(!S.isEmpty(stationName) && stations_list!=null
						&& stations_list.size() > 0){
					if(MyApplication.location == null || 
							!stationName.equals(MyApplication.location.getAddrStr())){
						//匹配集合 获取 操作的网点 id
						for (StationBean stationBean : stations_list) {
							if(stationBean.stationName.equals(stationName)){
								stationId = stationBean.stationId;
								isWithStationQueryRentCars = true;
								reqNet(isWithStationQueryRentCars);
								
								tv_city.setFocusable(true);
								tv_city.requestFocus();
								break;
							}
						}
					}
				}
			}
		});
		
		iv_locaction = (ImageView) layout_city_loc2.findViewById(R.id.iv_locaction);

		// onClick below handles all three of these views.
		tv_city.setOnClickListener(this);
		iv_locaction.setOnClickListener(this);
		actv_address.setOnClickListener(this);
		
	}
	
	/** 请求网点列表接口 */
	private void reqNet4StationList() {
		// Reads MyApplication.currentCity.cityId directly, so a current city must be set first;
		// the reply arrives as code 3.
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("cityId", MyApplication.currentCity.cityId);
		new NetAsyncTask(mActivity, handler,3,false).execute(
				UrlValues.URL_STATIONS, reqParams);
	}
	
	
	/** 请求网点查询接口 */
	private void reqNet4StationQuery(String key) {
		// Skips empty keys and the located street address, which setAddress itself writes into the
		// field.
		if(!S.isEmpty(key) && (MyApplication.location == null || 
				!key.equals(MyApplication.location.getAddrStr()))){
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("cityId", MyApplication.currentCity.cityId);
			reqParams.put("keyword", key);
			// The keyword is sent twice: the code-1 branch of handler compares the bundle value
			// stored under this key with the field's current text to drop outdated replies.
			reqParams.put("###", key);
			new NetAsyncTask(mActivity, handler,1,false).execute(
					UrlValues.URL_STATIONS_QUERY, reqParams);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city:
			// Without a fix, tapping the city restarts location instead of opening the city list.
			if(MyApplication.location == null){
				L.e(mActivity,"未定位成功，无法选择城市");
				startLocService();
				return;
			}
			T.showShort("跳转到城市列表");
			//传递当前的城市
			if (MyApplication.currentCity != null) {
				Bundle bundle = new Bundle();
				// The current city name goes under "current"; both branches use request code 1.
				bundle.putString("current",
						MyApplication.currentCity.cityName);
				((BaseActivity) mActivity).startActivityForResult(
						CitiesActivity.class, bundle, 1);
			} else {
				((BaseActivity) mActivity).startActivityForResult(
						CitiesActivity.class, null, 1);
			}
			break;
		case R.id.iv_locaction:
			// Clearing the stored location lets onGetLocListener accept the next fix. resetConn
			// recreates conn if unBind nulled it.
			MyApplication.location = null;
			resetConn();
			actv_address.setText("");
			// Until the new connection sets serviceBound again, unBind does nothing.
			serviceBound = false;
			startLocService();
			break;
		case R.id.actv_address:
			// Tapping a filled field reruns the keyword search; tapping an empty one shows or
			// loads the full station list.
			String addr = actv_address.getText().toString().trim();
			if(!S.isEmpty(addr)){
				reqNet4StationQuery(addr);
			}else{
				if(stations_list==null || stations_list.size() == 0){
					reqNet4StationList();
				}else{
					showDropDown();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置当前所选择的城市
	 * 
	 * @param currentCity
	 */
	public void setCurrentCity(City currentCity) {
		// A null city is ignored, leaving the label and station data untouched.
		if (currentCity != null) {
			MyApplication.currentCity = currentCity;
			String currentCityName = currentCity.cityName;
			tv_city.setText(currentCityName);
			// The station list belonged to the old city.
			stations_list = null;
			//清空网点地址
			actv_address.setText("");
			isChoseCity = true;
		}
	}

	@Override
	public void onGetLocListener(BDLocation loc) {
		// Accepts only fixes with positive coordinates and a street address, and only while none
		// is stored, so later fixes are ignored until iv_locaction clears the stored one.
		if (loc != null && loc.getLatitude() > 0 && loc.getLongitude() > 0 
				&& !S.isEmpty(loc.getAddrStr())) {
			if (MyApplication.location == null) {
				MyApplication.location = loc;
				T.showShort("定位成功！");
				setAddress();
				L.i(TAG, "reqNet4City");
				reqNet4City();
			}
		}
	}

	/** 设置地址信息 */
	private void setAddress() {
		// An empty street address leaves the field unchanged, as does a field not yet looked up.
		if(MyApplication.location!=null){
			String addr = MyApplication.location.getAddrStr();// 街道详细信息 address
			L.i(TAG, "详细地址信息: "+addr);
			if (!S.isEmpty(addr)) {
				if(actv_address != null){
					actv_address.setText(addr);
				}
			}
		}
	}

	/**
	 * 注销定位服务连接,并停止定位服务
	 */
	private void unBind() {
		// serviceBound is set only in onServiceConnected, so this teardown runs only after a bind has
		// succeeded. It is also called from onStop, onDestroy and after the default city arrives.
		if (serviceBound) {
			if (locService != null) {
				// Detaches this fragment as listener before the service reference is dropped.
				locService.setLocListener(null);
			}
			locService = null;
			if (conn != null) {
				mActivity.unbindService(conn);
			}
			// conn is nulled after unbinding; resetConn builds a new one before the next bind.
			conn = null;

			// 停止定位服务
			Intent intent = new Intent();
			if (mActivity != null) {
				intent.setClass(mActivity, LocService.class);
			}
			// The service is stopped explicitly as well as unbound; the result is only logged.
			boolean isStop = mActivity.stopService(intent);
			L.i(TAG, "停止定位服务是否成功：" + isStop);
			serviceBound = false;
		}
	}

	@Override
	public void onDestroy() {
		unBind();
		super.onDestroy();
	}

	private void reqNet(boolean isStationQuery) {
		if (reqParams == null) {
			reqParams = new HashMap<String, String>();
		}
		reqParams.clear();

		// Fresh coordinates come from the stored fix; without one the last copied strings are
		// reused, and the request is dropped if either is still zero.
		if (MyApplication.location != null) {
			longitude = String.valueOf(MyApplication.location.getLongitude());
			latitude = String.valueOf(MyApplication.location.getLatitude());
		}else{
			//无位置信息时, 如果经度和纬度为0的情况下 不再往下进行
			if(Double.valueOf(longitude) == 0.0 || Double.valueOf(latitude) == 0.0){
				reqParams = new HashMap<String, String>();
				return;
			}
		}
		reqParams.put("longitude", longitude);
		reqParams.put("latitude", latitude);
		// Unfiltered queries add cityId only when a city with an id is set; station queries always
		// read currentCity and need stationId, else they show a prompt and send nothing.
		if(!isStationQuery){
			if(MyApplication.currentCity!=null && 
					!S.isEmpty(MyApplication.currentCity.cityId)){
				reqParams.put("cityId", MyApplication.currentCity.cityId);
			}
		}else{
			//根据网点查询
			reqParams.put("cityId", MyApplication.currentCity.cityId);
			if(!S.isEmpty(stationId)){
				reqParams.put("stationId", stationId);
			}else{
				T.showShort("请选择正确的网点名之后在筛选");
				reqParams = new HashMap<String, String>();
				return;
			}
		}

		takeCarTime = MyApplication.Screening_Self_Data.selfTakeCarTime;
		returnCarTime = MyApplication.Screening_Self_Data.selfReturnCarTime;
		// The rental window is sent only when both ends are non-empty; one end alone is dropped.
		if (takeCarTime != null && returnCarTime != null
				&& !takeCarTime.isEmpty() && !returnCarTime.isEmpty()) {
			reqParams.put("takeCarTime", takeCarTime);
			reqParams.put("returnCarTime", returnCarTime);
		}

		carType = MyApplication.Screening_Self_Data.selfCarType;
		if (carType != null && !carType.isEmpty()) {
			reqParams.put("carType", carType);
		}

		minPrice = MyApplication.Screening_Self_Data.selfMixPrice;
		maxPrice = MyApplication.Screening_Self_Data.selfMaxPrice;
		if (minPrice != null && !minPrice.isEmpty()) {
			reqParams.put("minPrice", minPrice);
		}
		// A maximum without a minimum sends minPrice "0": filters with only a max of "300" give
		// minPrice=0 and maxPrice=300.
		if (maxPrice != null && !maxPrice.isEmpty()) {
			if(S.isEmpty(minPrice)){
				reqParams.put("minPrice", "0");
			}
			reqParams.put("maxPrice", maxPrice);
		}

		brandId = MyApplication.Screening_Self_Data.selfBrand;
		Log.e("brandId", String.valueOf(brandId));
		if (brandId != null && !brandId.isEmpty()) {
			reqParams.put("brandId", brandId);
		}

		seriesId = MyApplication.Screening_Self_Data.selfSeries;
		if (seriesId != null && !seriesId.isEmpty()) {
			reqParams.put("seriesId", seriesId);
		}
		
		 L.showMap(this,
		 reqParams);
		// The reply to this request is posted to handler.
		new NetAsyncTask(mActivity, handler).execute(
				UrlValues.URL_CARS, reqParams);
	}

	/**
	 * Binding registers this fragment as listener and starts a location request. serviceBound marks that
	 * unBind has work to do.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to reach the service; fixes come back through onGetLocListener,
			// this fragment's LocListener method.
			LocService.MsgBinder msgBinder = (LocService.MsgBinder) service;
			locService = msgBinder.getService();
			locService.setLocListener(SelfDriveFragment.this);
			locService.locYours();
			serviceBound = true;
		}
	};

	/**
	 * Rebuilds a connection with the same callbacks as the first one when unBind has nulled conn;
	 * an existing conn is kept.
	 */
	private void resetConn() {
		if (conn == null) {
			conn = new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					LocService.MsgBinder msgBinder = (LocService.MsgBinder) service;
					locService = msgBinder.getService();
					locService.setLocListener(SelfDriveFragment.this);
					locService.locYours();
					serviceBound = true;
				}
			};
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stays null until attachment; it is used for binding, network tasks, adapters and
		// starting screens.
		mActivity = activity;
	}
	
	/** 所有的网点信息列表 */
	private List<StationBean> stations_list;
	/**
	 * Holds the last queried text; its starting value has length one, so clearing a field that has
	 * not yet triggered a search also reopens the station list.
	 */
	private String lastStationName = "1";
	/**
	 * Built with the no-argument constructor, so messages are delivered on the looper of the
	 * thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null reply shows the no-network layout, and tapping it retries and hides it; a
				// non-null reply that is invalid or empty leaves the screen unchanged.
				if (msg.obj != null) {
					String json = msg.obj.toString();
					L.e(this, json);
					if (!S.isEmpty(json)) {
						if (JsonUtil.valid(json)) {
							String data = JsonUtil.getOriginData(json);
							if (!S.isEmpty(data)) {
								Gson gson = new Gson();
								List<RentCarBean> cars = gson.fromJson(
										data,
										new TypeToken<ArrayList<RentCarBean>>() {
										}.getType());
								L.i(this,"获取的网络列表==> "+cars.size());
								// A non-empty list replaces carList's contents; an empty one shows
								// the no-cars message, and tapping it retries with the same filter
								// mode.
								if(cars.size()!=0){
									//显示筛选之后的数据
									success_layout.setVisibility(View.VISIBLE);
									layout_no_network.setVisibility(View.GONE);
									carList.clear();
									carList.addAll(cars);
									adapter.addList(carList);
									adapter.notifyDataSetChanged();
								}else{
									success_layout.setVisibility(View.GONE);
									layout_no_network.setVisibility(View.VISIBLE);
									layout_no_network.setClickable(true);
									// getResources needs the fragment attached to an activity,
									// hence the isAdded check.
									if(isAdded()){
										tv_no_network.setText(getResources().getString(R.string.list_no_car_data));
									}
									layout_no_network.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											reqNet(isWithStationQueryRentCars);
										}
									});
								}
							}
						}
					}
				} else {
					success_layout.setVisibility(View.GONE);
					layout_no_network.setVisibility(View.VISIBLE);
					layout_no_network.setClickable(true);
					layout_no_network.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							reqNet(isWithStationQueryRentCars);
							layout_no_network.setVisibility(View.GONE);
						}
					});
				}

				break;

			case 1://网点检查
				if(msg.obj!=null){
					Bundle bundle = msg.getData();
					if(bundle!=null){
						String sign = bundle.getString("###");
						String key = null;
						Editable text = actv_address.getText();
						if(text!=null){
							key = text.toString();
						}
						// Drops outdated replies: a reply for "ab" arriving after the field
						// already reads "abc" is ignored.
						if(S.isEmpty(sign) || S.isEmpty(key) || !sign.equals(key)){
							L.i(TAG, "文本框中的内容已经改变，接口返回的数据和当前显现在文本框的内容不对应,不显示下拉提示列表");
							break;
						}
					}
					String json = msg.obj.toString();
					if(!S.isEmpty(json)){
						if(JsonUtil.valid(json)){
							String data = JsonUtil.getOriginData(json);
							if(!S.isEmpty(data)){
								Gson gson = new Gson();
								Log.e("data1", data);
								List<StationBean> stationsTmp = gson.fromJson(data, new TypeToken<ArrayList<StationBean>>(){}.getType());
								if(stationsTmp!=null && stationsTmp.size() > 0){
									// Keyword results go into stations, not stations_list, and
									// replace the dropdown adapter; tv_city is enabled again.
									if(stations==null){
										stations = new ArrayList<StationBean>();
									}else{
										stations.clear();
									}
									stations.addAll(stationsTmp);
									
									List<String> stationNames = new ArrayList<String>();
									for (StationBean stationBean : stations) {
										stationNames.add(stationBean.stationName.trim());
									}
									ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity,R.layout.item,stationNames);
									actv_address.setAdapter(arrayAdapter);
									arrayAdapter.notifyDataSetChanged();
									tv_city.setEnabled(true);
								}
							}
						}
					}
				}
				break;
			case 2://默认城市
				if(msg.obj!=null){
					String json = msg.obj.toString();
					if(JsonUtil.valid(json)){
						String data = JsonUtil.getOriginData(json);
						if(!S.isEmpty(data)){
							City currentCity = GsonUtils.parse2Bean(data, City.class);
							if(currentCity != null){
								MyApplication.currentCity = currentCity;
								//设置标题中的城市名称
								tv_city.setText(currentCity.cityName);
								L.i(this,"根据经纬度获取的城市名称是: "+currentCity.cityName);
								L.i(this,"根据经纬度获取的城市id是: "+currentCity.cityId);
								// After a default city is resolved, no other instance asks again,
								// the location service is stopped and cars reload for that city.
								canSetDefaultCity = false;
								unBind();
								isWithStationQueryRentCars = false;
								reqNet(isWithStationQueryRentCars);
							}
						}
					}
				}else {
					// Only a null reply produces the no-network toast; an invalid one is ignored
					// silently.
					T.showShort(StrValues.ERR_NO_NET);
				}
				break;
				
			case 3://具体网点列表
				if(msg.obj!=null){
					String json = msg.obj.toString();
					if(!S.isEmpty(json)){
						if(JsonUtil.valid(json)){
							String data = JsonUtil.getOriginData(json);
							if(!S.isEmpty(data)){
								Gson gson = new Gson();
								Log.e("data", data);
								List<StationBean> stationsList = gson.fromJson(data, new TypeToken<ArrayList<StationBean>>(){}.getType());
								if(stationsList!=null && stationsList.size() > 0){
									// The full list goes into stations_list, which the editor and
									// dropdown listeners match against, and the dropdown opens at
									// once.
									if(stations_list==null){
										stations_list = new ArrayList<StationBean>();
									}else{
										stations_list.clear();
									}
									stations_list.addAll(stationsList);
									
									List<String> stationNames = new ArrayList<String>();
									for (StationBean stationBean : stations_list) {
										stationNames.add(stationBean.stationName.trim());
									}
									ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity,R.layout.item,stationNames);
									actv_address.setAdapter(arrayAdapter);
									arrayAdapter.notifyDataSetChanged();
									actv_address.showDropDown();
								}
							}
						}
					}
				}
				break;
			}
		}

	};
	
	/**
	 * 打开网点下拉提示列表
	 */
	private void showDropDown() {
		List<String> stationNames = new ArrayList<String>();
		// Needs stations_list non-null; each caller checks it is non-empty before calling.
		for (StationBean stationBean : stations_list) {
			stationNames.add(stationBean.stationName.trim());
		}
		Log.w("stationNames", stationNames.toString());
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity,R.layout.item,stationNames);
		actv_address.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();
		actv_address.showDropDown();
	}

	class MyRefreshListener implements AutoListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Refresh always drops the station filter; completion is signalled as soon as the
			// request starts, not when the reply arrives.
			isWithStationQueryRentCars = false;
			reqNet(isWithStationQueryRentCars);
			lv_rent_car.onRefreshComplete();
		}
	}

	class MyOnLoadListener implements AutoListView.OnLoadListener {
		@Override
		public void onLoad() {
			//检索匹配到具体网点  进行网点查询检索操作
			String stationName = actv_address.getText().toString().trim();
			// Matches against stations, the keyword results, and sends a station query for every
			// matching entry; with no match only load completion is signalled.
			if(!S.isEmpty(stationName)){
				if(stations!=null && stations.size()>0){
					for (StationBean stationBean : stations) {
						if(stationBean.stationName.equals(stationName)){
							stationId = stationBean.stationId;
							isWithStationQueryRentCars = true;
							reqNet(isWithStationQueryRentCars);
						}
					}
				}
			}
			
			lv_rent_car.onLoadComplete();
		}
	}
}
