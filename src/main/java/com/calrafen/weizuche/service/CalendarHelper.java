/*
 * Checks the pickup and return times kept in static fields on MyApplication against the current
 * time. On the first failed check it shows a short toast, clears the invalid field or fields and
 * returns false. It returns true only when the pickup time is set and in the future, and the
 * return time is either unset or later than pickup, outside pickup's minute and in the future.
 */
package com.calrafen.weizuche.service;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.tools.T;

import java.util.Calendar;
import java.util.Date;

public class CalendarHelper {
	
	/**
	 * The branches run in a fixed order and only the first failing one acts, so later checks may
	 * assume the earlier ones passed.
	 */
	public static boolean validCalendar() {
		boolean valid = false;
		final Calendar currentCalendar = Calendar.getInstance();
		final Date date = new Date();
		currentCalendar.setTime(date);
		
		// With no pickup time, the return time is cleared as well, because it is only checked
		// relative to pickup.
		if(MyApplication.getCarCalendar == null) {
			// 取车时间未设置
			MyApplication.rtnCarCalendar = null;
			T.showShort("请先设置取车时间");
		} else if(MyApplication.getCarCalendar.compareTo(currentCalendar) <= 0) {
			// 取车时间小于或等于当前时间
			T.showShort("取车时间不合理,请重新设置");
			// A pickup time in the past also clears the return time, since the return time was
			// chosen against it.
			MyApplication.getCarCalendar = null;
			MyApplication.rtnCarCalendar = null;
		} else if(MyApplication.rtnCarCalendar != null && MyApplication.rtnCarCalendar.compareTo(MyApplication.getCarCalendar) <= 0
				) {
			// 还车时间小于或等于取车时间
			T.showShort("还车时间不合理,请重新设置");
			MyApplication.rtnCarCalendar = null;
		} else if(MyApplication.rtnCarCalendar != null
				&& MyApplication.rtnCarCalendar.get(Calendar.YEAR) == MyApplication.getCarCalendar.get(Calendar.YEAR)
				&& MyApplication.rtnCarCalendar.get(Calendar.MONTH) == MyApplication.getCarCalendar.get(Calendar.MONTH)
				&& MyApplication.rtnCarCalendar.get(Calendar.DATE) == MyApplication.getCarCalendar.get(Calendar.DATE)
				&& MyApplication.rtnCarCalendar.get(Calendar.HOUR_OF_DAY) == MyApplication.getCarCalendar.get(Calendar.HOUR_OF_DAY)
				&& MyApplication.rtnCarCalendar.get(Calendar.MINUTE) == MyApplication.getCarCalendar.get(Calendar.MINUTE)
				) {
			// 还车时间与取车时间在同一分钟
			T.showShort("还车时间设置不合理, 请重新设置");
			// Reached when the return time is after pickup but in the same calendar minute. For
			// example, pickup 10:30:00 and return 10:30:40 pass compareTo but are rejected here.
			MyApplication.rtnCarCalendar = null;
		} else if(MyApplication.rtnCarCalendar != null && MyApplication.rtnCarCalendar.compareTo(currentCalendar) <= 0) {
			// 还车时间小于或等于当前时间
			T.showShort("还车时间不合理,请重新设置");
			MyApplication.rtnCarCalendar = null;
		} else {
			// A null return time falls through to here, so a valid pickup time alone is enough.
			valid = true;
		}
		return valid;
	}
}
