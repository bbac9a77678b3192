/*
 * Passes messages to android.util.Log, turns the tag object into a string, and logs a null message
 * as the text "null".
 */
package com.calrafen.weizuche.tools;

import android.util.Log;

import java.util.Map;

/**
 * 日志工具类,tag可以是字符串或者任意对象(取其类名)
 */
public class L {

	public static void i(Object tag, String msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	public static void w(Object tag, String msg) {
		Log.w(tag(tag), String.valueOf(msg));
	}

	public static void e(Object tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void v(Object tag, String msg) {
		Log.v(tag(tag), String.valueOf(msg));
	}

	/** 逐条打印map中的键值 */
	public static void showMap(Object tag, Map<String, String> map) {
		if (map == null) {
			i(tag, "map is null");
			return;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Each entry becomes one info-level log line.
			i(tag, entry.getKey() + "=" + entry.getValue());
		}
	}

	private static String tag(Object tag) {
		if (tag == null) {
			return "L";
		}
		if (tag instanceof String) {
			return (String) tag;
		}
		// 匿名类没有简单类名
		String name = tag.getClass().getSimpleName();
		// Anonymous classes have an empty simple name, so the full class name, ending in something
		// like $1, is used instead.
		return name.length() > 0 ? name : tag.getClass().getName();
	}
}
