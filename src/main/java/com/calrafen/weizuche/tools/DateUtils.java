/*
 * Parses, shifts and formats dates. Parsing is handed to TimeUtils, and formatting gives an empty
 * string for a null date or pattern.
 */
package com.calrafen.weizuche.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

	/** 按格式解析,失败时返回null(服务器时间接口直接返回文本) */
	public static Date parse(String text, String pattern) {
		return TimeUtils.getDate(text, pattern);
	}

	/** 加上若干分钟,date为null(服务器时间还没取到)时从当前时间算起 */
	public static Date addMins(Date d, double minutes) {
		long base = d == null ? System.currentTimeMillis() : d.getTime();
		// The minutes are rounded to whole milliseconds: 1.5 minutes adds 90000 ms.
		return new Date(base + Math.round(minutes * 60 * 1000));
	}

	public static String format(Date d, String pattern) {
		if (d == null || pattern == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(d);
	}
}
