/*
 * Builds the popup once, in the constructor: two NumberPicker wheels limited to 0–23 and 0–59,
 * shown with two digits and set to the time of construction, not of each show. The confirm button
 * passes both values to the listener but leaves the popup open, and the caller closes it with
 * cancel. sharePopup and cancel only show and dismiss that one PopupWindow.
 */
package com.calrafen.weizuche.view.timepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrafen.weizuche.R;

import net.simonvt.numberpicker.NumberPicker;

import java.util.Calendar;

/**
 * 时、分两个滚轮的时间选择弹窗(布局time_picker),点确定后回调所选的时(0-23)和分(0-59)。
 */
public class WheelTimePicker {
	private PopupWindow popupWindow;
	private TextView anchor;

	/**
	 * @param anchor 弹窗依附的文字控件
	 */
	public WheelTimePicker(Context context, TextView anchor, final OnGetTimeListener onGetTimeListener) {
		this.anchor = anchor;
		View view = View.inflate(context, R.layout.time_picker, null);
		final NumberPicker hour = (NumberPicker) view.findViewById(R.id.hour);
		final NumberPicker minute = (NumberPicker) view.findViewById(R.id.minute);
		Calendar now = Calendar.getInstance();
		hour.setMinValue(0);
		hour.setMaxValue(23);
		hour.setFormatter(NumberPicker.getTwoDigitFormatter());
		hour.setValue(now.get(Calendar.HOUR_OF_DAY));
		minute.setMinValue(0);
		minute.setMaxValue(59);
		minute.setFormatter(NumberPicker.getTwoDigitFormatter());
		minute.setValue(now.get(Calendar.MINUTE));
		view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onGetTimeListener != null) {
					onGetTimeListener.onGetTimeListener(hour.getValue(), minute.getValue());
				}
			}
		});

		// Focusable, with a background and outside touches allowed, so a tap outside or the back
		// key dismisses it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * 在屏幕底部显示时间选择
	 */
	public void sharePopup() {
		if (!popupWindow.isShowing()) {
			// The anchor only supplies the window; Gravity.BOTTOM with zero offsets puts the popup
			// at the bottom edge of the screen.
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 关闭时间选择,未显示时无操作
	 */
	public void cancel() {
		popupWindow.dismiss();
	}

	public interface OnGetTimeListener {
		void onGetTimeListener(int hour, int minute);
	}
}
