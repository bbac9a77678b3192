/*
 * Wraps Gson to read JSON into a class, giving null for empty input or a parse error, and to write
 * any object as JSON.
 */
package com.calrafen.weizuche.tools;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson工具类
 */
public class GsonUtils {

	/** 解析json为对象,为空或格式错误时返回null */
	public static <T> T parse2Bean(String json, Class<T> cls) {
		if (S.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			L.w("GsonUtils", "json解析失败: " + e.getMessage());
			return null;
		}
	}

	public static String getString(Object o) {
		return new Gson().toJson(o);
	}
}
