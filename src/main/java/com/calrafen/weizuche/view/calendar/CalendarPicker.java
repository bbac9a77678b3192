/*
 * Keeps only the shape of a calendar picker: the constructor and every method have empty bodies
 * and store no listener, so this class shows nothing and never calls either callback.
 */
package com.calrafen.weizuche.view.calendar;

import android.content.Context;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日历选择器:RentCarFilteActivity 建好两个却从不显示(日期在 PopupWindows 的 KCalendar 里选),
 * 所以只留它调用的成员;不显示,也就从不回调。
 */
public class CalendarPicker {

	/**
	 * @param anchor 选择日期对应的文字控件
	 */
	public CalendarPicker(Context context, TextView anchor, OnDayClickListener onDayClickListener) {
	}

	/**
	 * 关闭日历,未显示时无操作
	 */
	public void hidden() {
	}

	public void setDismissPopupListener(OnDismissPopupListener onDismissPopupListener) {
	}

	public interface OnDayClickListener {
		void onDayClickListener(Calendar calendar);
	}

	public interface OnDismissPopupListener {
		void onDismissPopupListener();
	}
}
