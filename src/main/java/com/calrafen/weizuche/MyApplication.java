/*
 * Holds process-wide state as public static fields: the chosen pickup and return times, the
 * current city, the filter choices (car type, price range, brand, series), session values, and
 * references to screens registered through setters. A static initializer clears the times and sets
 * a default city when the class loads, which is before onCreate runs. onCreate then installs the
 * crash handler, loads user info from shared preferences and reads comCode from resources. Two
 * nested holders keep separate sets of filter values, one with fields prefixed self and one
 * prefixed divide. getContext and getAppName reach a Context through AppManager's current
 * activity, so they yield null or "" when no activity is tracked.
 */
package com.calrafen.weizuche;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.WelcomeActivity;
import com.calrafen.weizuche.activity.dividetime.DivideCarDetailActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.bean.Brand;
import com.calrafen.weizuche.bean.City;
import com.calrafen.weizuche.bean.CityDivide;
import com.calrafen.weizuche.bean.Series;
import com.calrafen.weizuche.fragment.main.DivideTimeFragment;
import com.calrafen.weizuche.fragment.main.OrderManageFragment;
import com.calrafen.weizuche.fragment.main.SelfDriveFragment;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.CrashHandler;
import com.calrafen.weizuche.user.UserSharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class MyApplication extends Application {

	/**
	 * Static references to screens, filled by the setters at the end of this class. Each keeps the
	 * last registered object until a setter replaces it, and each getter returns null before
	 * registration.
	 */
	private static MainActivity mMainActivity;
	private static WelcomeActivity mWelcomeActivity;
	private static LoginActivity mLoginActivity;
	private static DivideTimeFragment divideTimeFragment;
	private static SelfDriveFragment selfDriveFragment;
	private static DivideCarDetailActivity mDivideCarDetailActivity;
	private static OrderManageFragment mOrderManageFragment;
	/**
	 * Assigned in onCreate, so getInstance returns null for any code that runs before the
	 * application object is created.
	 */
	private static MyApplication instance;
	/**
	 * Empty until onCreate loads R.string.comCode; HomeActivity picks its title logo by comparing
	 * against this value.
	 */
	public static String comCode = "";
	public static String id = "";

	public static boolean jumpFlag = false;
	public static boolean isRunTimeThread = false;

	// 获车时间、还车时间
	public static Calendar getCarCalendar, rtnCarCalendar;
	// 时间表里面的时间
	public static Date tempCalendar = new Date();
	public static Date serverTime;

	// 是否登录状态
	public static boolean loginFlag = false;

	// 定位 城市 当前位置都为BDLocation
	public static BDLocation location = null;
	/**
	 * Not null after class loading, because the static block assigns the default city;
	 * setDefaultCurrentCity restores that default.
	 */
	public static City currentCity = null;
	public static CityDivide divideCity = null;
	// 车型
	public static CarType carType = CarType.ALL;
	// 价格
	public static String minPrice = "", maxPrice = "";
	// 项目跟目录
	public static String ROOT_DIR = "ywx";
	// 身份证文件名
	public static String ID_CARD_NAME = "id_card.png";
	// 驾驶证文件名
	public static String DRIVER_CARD_NAME = "driver_card.png";

	// 品牌 车系
	public static Brand brand;
	public static Series series;
	/**
	 * sessionid ends up null, not "": static initializers run in textual order, so the static
	 * block below overwrites this "".
	 */
	public static String osType = "", sessionid = "";
	public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";

	static {
		// Runs once when the class is loaded, leaving pickup and return times unset and the city
		// on its default.
		setNullCalendar();
		setDefaultCurrentCity();
		carType = CarType.ALL;
		osType = "android";
		sessionid = null;
	}

	/**
	 * Worked example: at 14:37 the pickup time becomes 15:37 with minutes set to 0, i.e. 15:00.
	 * The return time is 14:37 plus 25 hours with minutes set to 0, i.e. 15:00 the next day.
	 */
	public static void setDefaultCalendar() {
		Date curDate = new Date();
		// defTime is one hour in milliseconds (1000*3600 = 3,600,000, which fits in an int) and
		// defDayMi is one day, computed as a long.
		long curDateMi = curDate.getTime(), defTime = 1000 * 3600, defDayMi = defTime * 24;
		// 默认获车的时间为当前时间加一小时，取整。
		getCarCalendar = Calendar.getInstance();
		getCarCalendar.setTimeInMillis(curDateMi + defTime);
		getCarCalendar.set(Calendar.MINUTE, 0);
		// 默认还车的时间为当前时间加一天，取整。
		rtnCarCalendar = Calendar.getInstance();
		rtnCarCalendar.setTimeInMillis(curDateMi + defDayMi + defTime);
		rtnCarCalendar.set(Calendar.MINUTE, 0);
	}

	// 获车时间、还车时间 置空
	public static void setNullCalendar() {
		// Null means no time has been chosen, so code reading getCarCalendar or rtnCarCalendar has
		// to test for null; setDefaultCalendar fills both.
		getCarCalendar = null;
		rtnCarCalendar = null;
	}

	/**
	 * City and CityDivide get separate objects with the same id "1", so changing fields on one
	 * leaves the other as it was.
	 */
	public static void setDefaultCurrentCity() {
		currentCity = new City();
		currentCity.cityId = "1";
		currentCity.cityName = "北京";

		divideCity = new CityDivide();
		divideCity.cityId = "1";
		divideCity.cityName = "北京";
	}

	// 把筛选的数据设置为默认
	// 包括：时间，品牌，车型，价格
	public static void setFilterData2Default() {
		// Resets only the top-level filter fields; the city and the nested ScreeningData and
		// Screening_Self_Data holders keep their values.
		setNullCalendar();

		brand = null;
		series = null;
		carType = CarType.ALL;
		minPrice = "";
		maxPrice = "";

	}

	/**
	 * Returns the application context of AppManager's current activity. It returns null when there
	 * is no manager, no current activity, or that activity is finishing, so callers must handle
	 * null.
	 */
	public static Context getContext() {
		Context context = null;
		AppManager appManager = AppManager.getAppManager();
		if (appManager != null) {
			BaseActivity activity = appManager.currentActivity();
			if (activity != null) {
				if (!activity.isFinishing()) {
					context = activity.getApplicationContext();
				}
			}
		}
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		instance = this;
		// The created object is discarded; the constructor is called only for its side effects,
		// and it runs before UserInfoInit.
		new UserSharedPreferences(getApplicationContext());

		// 初始化个人信息
		UserSharedPreferences.UserInfoInit();

		// Read through instance, which is assigned a few lines above.
		comCode = instance.getString(R.string.comCode);
	}

	/**
	 * Never returns null: if the package lookup fails, the stack trace is printed and an empty
	 * PackageInfo is returned instead.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (pi == null) {
			pi = new PackageInfo();
		}
		return pi;
	}

	public int getVersion() {

		PackageInfo pi = null;
		PackageManager pm = getPackageManager();
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionCode;
	}

	/**
	 * Concatenates the key constant and a fixed suffix, giving "APP_UNIQUEIDweizuche".
	 */
	public String getAppId() {
		return CONF_APP_UNIQUEID + "weizuche";
	}

	// 获取Android手机信息
	public static String getOsVersion() {
		// Builds one line of the form "Product: p, MODEL: m, SDK: 23, VERSION.RELEASE: 6.0" from
		// the Build fields.
		StringBuffer name = new StringBuffer();

		name.append("Product: ");
		name.append(Build.PRODUCT);

		name.append(", MODEL: ");
		name.append(Build.MODEL);

		name.append(", SDK: ");
		name.append(Build.VERSION.SDK_INT);

		name.append(", VERSION.RELEASE: ");
		name.append(Build.VERSION.RELEASE);

		return name.toString();
	}

	/**
	 * Loads the application label through the current activity's PackageManager; returns "" when
	 * no activity is tracked.
	 */
	public static String getAppName() {
		AppManager appMan = AppManager.getAppManager();
		String appName = "";
		if (appMan != null) {
			BaseActivity currentActivity = appMan.currentActivity();
			if (currentActivity != null) {
				PackageManager pm = currentActivity.getPackageManager();
				ApplicationInfo ai = currentActivity.getApplicationInfo();
				appName = ai.loadLabel(pm).toString();
			}
		}
		return appName;
	}

	/**
	 * Filter values with the self prefix. Its clearScreeningData resets only the strings and
	 * leaves brand, series and carType as they are.
	 */
	public static class Screening_Self_Data {
		public static String selfCarType = "", selfMixPrice = "", selfMaxPrice = "";
		public static String selfTakeCarTime = "", selfReturnCarTime = "", selfBrand = "", selfSeries = "";
		public static Brand brand;
		public static Series series;
		public static CarType carType = CarType.ALL;

		public static void clearScreeningData() {
			selfCarType = "";
			selfMixPrice = "";
			selfMaxPrice = "";
			selfTakeCarTime = "";
			selfReturnCarTime = "";
			selfBrand = "";
			selfSeries = "";
		}
	}

	/**
	 * Filter values with the divide prefix. Unlike the other holder, its clearScreeningData also
	 * nulls brand and series and sets carType back to ALL.
	 */
	public static class ScreeningData {
		public static String divideCarType = "", divideMixPrice = "", divideMaxPrice = "";
		public static String divideTakeCarTime = "", divideReturnCarTime = "", divideBrand = "", divideSeries = "";
		public static Brand brand = null;
		public static Series series = null;
		// 车型
		public static CarType carType = CarType.ALL;

		public static void clearScreeningData() {
			divideCarType = "";
			divideMixPrice = "";
			divideMaxPrice = "";
			divideTakeCarTime = "";
			divideReturnCarTime = "";
			divideBrand = "";
			divideSeries = "";
			brand = null;
			series = null;
			carType = CarType.ALL;
		}
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static MainActivity getmMainActivity() {
		return mMainActivity;
	}

	public static LoginActivity getmLoginActivity() {
		return mLoginActivity;
	}

	public static void setmMainActivity(MainActivity activity) {
		MyApplication.mMainActivity = activity;
	}

	public static WelcomeActivity getmWelcomeActivity() {
		return mWelcomeActivity;
	}

	public static void setmWelcomeActivity(WelcomeActivity welcomeActivity) {
		MyApplication.mWelcomeActivity = welcomeActivity;
	}

	public static void setmLoginActivity(LoginActivity activity) {
		MyApplication.mLoginActivity = activity;
	}

	public static DivideTimeFragment getDivideTimeFragment() {
		return divideTimeFragment;
	}

	public static SelfDriveFragment getSelfDriveFragment() {
		return selfDriveFragment;
	}

	public static void setDivideTimeFragment(DivideTimeFragment divideTimeFragment) {
		MyApplication.divideTimeFragment = divideTimeFragment;
	}

	public static void setSelfDriveFragment(SelfDriveFragment selfDriveFragment) {
		MyApplication.selfDriveFragment = selfDriveFragment;
	}

	public static DivideCarDetailActivity getmDivideCarDetailActivity() {
		return mDivideCarDetailActivity;
	}

	public static void setmDivideCarDetailActivity(DivideCarDetailActivity mDivideCarDetailActivity) {
		MyApplication.mDivideCarDetailActivity = mDivideCarDetailActivity;
	}

	public static OrderManageFragment getmOrderManageFragment() {
		return mOrderManageFragment;
	}

	public static void setmOrderManageFragment(OrderManageFragment mOrderManageFragment) {
		MyApplication.mOrderManageFragment = mOrderManageFragment;
	}

}
