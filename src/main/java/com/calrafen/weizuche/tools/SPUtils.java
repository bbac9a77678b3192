/*
 * Reads and writes strings and booleans in the private preferences file weizuche_info, falling
 * back to the application context when the caller passes null; if no context is available at all,
 * getters return the default and savers do nothing.
 */
package com.calrafen.weizuche.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrafen.weizuche.MyApplication;

/**
 * SharedPreferences工具类。与UserSharedPreferences共用文件weizuche_info,
 * 所以UserSharedPreferences.clear()同时清空这里保存的登录信息(isLogin、user、userId)。
 */
public class SPUtils {

	private static final String FILE_NAME = "weizuche_info";

	public static String getString(Context c, String key, String def) {
		SharedPreferences sp = getSp(c);
		return sp == null ? def : sp.getString(key, def);
	}

	public static void saveString(Context c, String key, String value) {
		SharedPreferences sp = getSp(c);
		if (sp != null) {
			// commit() writes synchronously on the calling thread before returning.
			sp.edit().putString(key, value).commit();
		}
	}

	public static boolean getBoolean(Context c, String key, boolean def) {
		SharedPreferences sp = getSp(c);
		return sp == null ? def : sp.getBoolean(key, def);
	}

	public static void saveBoolean(Context c, String key, boolean value) {
		SharedPreferences sp = getSp(c);
		if (sp != null) {
			sp.edit().putBoolean(key, value).commit();
		}
	}

	/** Fragment已脱离时getActivity()为null,此时用application */
	private static SharedPreferences getSp(Context c) {
		if (c == null) {
			c = MyApplication.getInstance();
		}
		// MyApplication.getInstance() may itself be null, in which case there is no file to use
		// and null is returned.
		return c == null ? null : c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
