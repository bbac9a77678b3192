/*
 * Holds a day, hour and minute for taking a car in static fields that mirror their own private
 * preferences file. The constructor must run before loadPref, rememberPref or clear, since it sets
 * the static handle they use. UserInfoInit loads the saved values only on its first call.
 */
package com.calrafen.weizuche.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class UserTakeCar {
	private static SharedPreferences perference;
	/**
	 * Set once the first load has run, so later UserInfoInit calls keep the values already in
	 * memory.
	 */
	private static boolean bInit = false;
	Context mContext;
	
	private static int take_car_day = 0;
	private static int take_car_hour = 0;
	private static int take_car_minitue =0 ;

	public UserTakeCar(Context context) {
		mContext = context;
		perference = mContext.getSharedPreferences("eyueche_info",
				Context.MODE_PRIVATE);
	}

	public static void UserInfoInit() {
		if (bInit == false) {
			loadPref();
			bInit = true;
		}
	}

	public static int getDay() {
		return take_car_day;
	}

	public static void setDay(int day) {
		UserTakeCar.take_car_day = day;
	}

	public static int getHour() {
		return take_car_hour;
	}

	public static void setHour(int hour) {
		UserTakeCar.take_car_hour = hour;
	}

	public static int getMinitue() {
		return take_car_minitue;
	}

	public static void setMinitue(int minitue) {
		UserTakeCar.take_car_minitue = minitue;
	}


	
	public static void loadPref() {
		
		take_car_day = perference.getInt("take_car_day", 0);
		take_car_hour = perference.getInt("take_car_hour", 0);
		take_car_minitue = perference.getInt("take_car_minitue", 0);

	}

	public static void rememberPref(){
		Editor editor = perference.edit();
		editor.putInt("take_car_day", getDay());
		editor.putInt("take_car_hour", getHour());
		editor.putInt("take_car_minitue", getMinitue());
		// Logs the three values at error level each time they are saved.
		Log.e("date", getDay()+"--------"+getHour()+"--------"+getMinitue());
		editor.commit();
	}
	/**
	 * Resets all three values in memory and removes every key from the file.
	 */
	public static void clear(){
		take_car_day = 0;
		take_car_hour = 0;
		take_car_minitue = 0;
		perference.edit().clear().commit();
	}
	
	
}
