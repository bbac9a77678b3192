/*
 * Parses server date strings with TimeUtils' shared patterns, returning null when the text is null
 * or doesn't match.
 */
package com.calrafen.weizuche.tools;

import java.util.Date;

/**
 * 字符串转日期
 */
public class Utils {

	/** 解析yyyy-MM-dd */
	public static Date formatString2DateYMD(String text) {
		return TimeUtils.getDate(text, TimeUtils.FORMAT_YMD);
	}

	/** 解析yyyy-MM-dd HH:mm */
	public static Date formatString2Date(String text) {
		return TimeUtils.getDate(text, TimeUtils.FORMAT_GLOBAL);
	}
}
