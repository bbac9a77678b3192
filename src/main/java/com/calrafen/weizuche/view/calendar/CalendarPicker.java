package com.calrafen.weizuche.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrafen.weizuche.R;

import java.util.Calendar;

/**
 * 弹出式日历(布局calendar_main):点击本月的某天回调该天,关闭时回调OnDismissPopupListener。
 * 构造时只建好弹窗,不显示。
 */
public class CalendarPicker {
	private PopupWindow popupWindow;
	private OnDismissPopupListener onDismissPopupListener;

	/**
	 * @param anchor 选择日期对应的文字控件
	 */
	public CalendarPicker(Context context, TextView anchor, final OnDayClickListener onDayClickListener) {
		View view = View.inflate(context, R.layout.calendar_main, null);
		final TextView Top_Date = (TextView) view.findViewById(R.id.Top_Date);
		final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
		Top_Date.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

		view.findViewById(R.id.btn_pre_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});
		view.findViewById(R.id.btn_next_month).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				Top_Date.setText(year + "年" + month + "月");
			}
		});
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				int year = Integer.parseInt(dateFormat.substring(0, 4));
				int month = Integer.parseInt(dateFormat.substring(5, 7));
				int day = Integer.parseInt(dateFormat.substring(8, 10));
				// 点击前后月的日期只翻页
				if (month != calendar.getCalendarMonth()) {
					if (year * 12 + month < calendar.getCalendarYear() * 12 + calendar.getCalendarMonth()) {
						calendar.lastMonth();
					} else {
						calendar.nextMonth();
					}
				} else if (onDayClickListener != null) {
					Calendar c = Calendar.getInstance();
					c.clear();
					c.set(year, month - 1, day);
					onDayClickListener.onDayClickListener(c);
				}
			}
		});

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onDismissPopupListener != null) {
					onDismissPopupListener.onDismissPopupListener();
				}
			}
		});
	}

	/**
	 * 关闭日历,未显示时无操作
	 */
	public void hidden() {
		popupWindow.dismiss();
	}

	public void setDismissPopupListener(OnDismissPopupListener onDismissPopupListener) {
		this.onDismissPopupListener = onDismissPopupListener;
	}

	public interface OnDayClickListener {
		void onDayClickListener(Calendar calendar);
	}

	public interface OnDismissPopupListener {
		void onDismissPopupListener();
	}
}
