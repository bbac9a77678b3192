/*
 * Keeps the account details and an update counter in static fields that mirror a private
 * preferences file. The constructor must run before anything else, because it binds the shared
 * static preferences handle that every load, save and clear method uses. UserInfoInit then loads
 * the stored values once per process. The setters change only memory until rememberUserPref or
 * rememberPref commits the values.
 */
package com.calrafen.weizuche.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserSharedPreferences {
	private static SharedPreferences perference;
	/**
	 * Set after the first load, so later UserInfoInit calls don't reload and overwrite values
	 * already changed in memory.
	 */
	private static boolean bInit = false;
	Context mContext;
	
	private static int updateNum = 0;
	private static String username = "";
	private static String password = "";
	private static boolean isLogin = false;

	public UserSharedPreferences(Context context) {
		mContext = context;
		perference = mContext.getSharedPreferences("weizuche_info",
				Context.MODE_PRIVATE);
	}

	public static void UserInfoInit() {
		if (bInit == false) {
			loadPref();
			bInit = true;
		}
	}

	public static int getUpdateNum() {
		return updateNum;
	}

	public static void setUpdateNum(int updateNum) {
		UserSharedPreferences.updateNum = updateNum;
	}

	
	
	public static String getUserName() {
		return username;
	}

	public static void setUserName(String username) {
		UserSharedPreferences.username = username;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		UserSharedPreferences.password = password;
	}

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		UserSharedPreferences.isLogin = isLogin;
	}

	/**
	 * Each key falls back to its given default when it has never been written.
	 */
	public static void loadPref() {
		
		updateNum = perference.getInt("updateNum", 0);
		username = perference.getString("username", "");
		password = perference.getString("password", "");
		isLogin = perference.getBoolean("isLogin", false);

	}

	/**
	 * Writes only the account fields; updateNum is saved separately by rememberPref. commit blocks
	 * until the write finishes.
	 */
	public static void rememberUserPref() {
		Editor editor = perference.edit();
		editor.putString("username", getUserName());
		editor.putString("password", getPassword());
		editor.putBoolean("isLogin", isLogin());
		editor.commit();
	}
	public static void clearUserPref() {
		Editor editor = perference.edit();
		editor.putString("username", "");
		editor.putString("password", "");
		editor.putBoolean("isLogin", false);
		editor.commit();
	}
	public static void rememberPref(){
		Editor editor = perference.edit();
		editor.putInt("updateNum", getUpdateNum());
		editor.commit();
	}
	/**
	 * Removes every key from the file but resets only updateNum in memory, so the account fields
	 * keep their current values until the next load.
	 */
	public static void clear(){
		updateNum = 0;
		perference.edit().clear().commit();
	}



	
}
