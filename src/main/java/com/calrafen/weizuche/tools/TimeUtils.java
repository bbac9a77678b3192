/*
 * Parses and formats the app's date strings (the server format yyyy-MM-dd HH:mm, a date-only form,
 * and a Chinese display form) and derives rental spans: a day-hour-minute duration text and the
 * list of whole days strictly between two times.
 */
package com.calrafen.weizuche.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间工具类
 */
public class TimeUtils {

	/** 与服务器交互的时间格式 */
	static final String FORMAT_GLOBAL = "yyyy-MM-dd HH:mm";
	static final String FORMAT_YMD = "yyyy-MM-dd";
	/** 界面上显示的时间格式 */
	static final String FORMAT_CN = "MM月dd日 HH:mm";

	/** 按格式解析时间,失败时返回null */
	public static Date getDate(String text, String pattern) {
		if (text == null || pattern == null) {
			return null;
		}
		try {
			// Makes a new formatter per call, so no SimpleDateFormat instance is shared between
			// threads.
			return new SimpleDateFormat(pattern).parse(text.trim());
		} catch (ParseException e) {
			L.w("TimeUtils", "时间解析失败: " + text);
			return null;
		}
	}

	public static String formatTimeGlobal(Date d) {
		return DateUtils.format(d, FORMAT_GLOBAL);
	}

	public static String formatTimeGlobalYMD(Date d) {
		return DateUtils.format(d, FORMAT_YMD);
	}

	public static String formatTimeCN(Date d) {
		return DateUtils.format(d, FORMAT_CN);
	}

	/**
	 * 租车时长,总以天数开头,如"2天3小时"、"0天5小时30分钟"
	 */
	public static String divideTime(Calendar from, Calendar to) {
		if (from == null || to == null) {
			return "";
		}
		// Negative spans count as zero. Example: from day 1 10:00 to day 3 13:30 is 3090 minutes,
		// which gives 2 days, 3 hours and 30 minutes, so "2天3小时30分钟".
		long mins = Math.max(0, to.getTimeInMillis() - from.getTimeInMillis()) / (60 * 1000);
		long days = mins / (24 * 60);
		long hours = mins % (24 * 60) / 60;
		long minutes = mins % 60;
		String result = days + "天" + hours + "小时";
		if (minutes > 0) {
			result += minutes + "分钟";
		}
		return result;
	}

	/**
	 * start与end之间(不含这两天)的每一天,格式yyyy-MM-dd。首尾两天只被占用半天,仍可选择。
	 */
	public static List<String> printDay(Calendar start, Calendar end) {
		List<String> days = new ArrayList<String>();
		if (start == null || end == null) {
			return days;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YMD);
		String last = sdf.format(end.getTime());
		Calendar day = (Calendar) start.clone();
		day.add(Calendar.DATE, 1);
		// Stops at end's calendar date even if the clock time is earlier: from day 1 08:00 to day
		// 3 20:00 yields only day 2, because day 3 08:00 formats to the same date as end.
		while (day.before(end) && !sdf.format(day.getTime()).equals(last)) {
			days.add(sdf.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
		return days;
	}
}
