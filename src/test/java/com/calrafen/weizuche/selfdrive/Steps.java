package com.calrafen.weizuche.selfdrive;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.TestSteps;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.view.calendar.KCalendar;

import net.simonvt.numberpicker.NumberPicker;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** What a user does on the self-drive screens, as steps the tests share. */
class Steps {

	/** Fresh filter and position state (MyApplication is static across the tests of a JVM). */
	static void reset() {
		MyApplication.location = null;
		MyApplication.setDefaultCurrentCity();
		MyApplication.setFilterData2Default();
		MyApplication.Screening_Self_Data.clearScreeningData();
	}

	/** Launcher → home → 自驾: the list of the located city, with its cars loaded. */
	static MainActivity openList(AppHost host) {
		reset();
		return TestSteps.openList(host, R.id.rl_self_dirve);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** In the calendar popup in front: pages to the day's month and taps the day. */
	static void tapDay(Calendar day) {
		cell(day).performClick();
	}

	/** The calendar popup's cell of the day (a day view and a mark), paged to. */
	static ViewGroup cell(Calendar day) {
		View content = popup().getContentView();
		KCalendar calendar = (KCalendar) content.findViewById(R.id.popupwindow_calendar);
		int month = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) + 1;
		while (calendar.getCalendarYear() * 12 + calendar.getCalendarMonth() < month) {
			content.findViewById(R.id.popupwindow_calendar_next_month).performClick();
		}
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
		// child 0 is the week names, then six rows of seven days
		return (ViewGroup) ((ViewGroup) calendar.getChildAt(1 + cell / 7)).getChildAt(cell % 7);
	}

	/** In the time wheel in front: sets hour and minute and confirms. */
	static void pickTime(int hour, int minute) {
		View content = popup().getContentView();
		((NumberPicker) content.findViewById(R.id.hour)).setValue(hour);
		((NumberPicker) content.findViewById(R.id.minute)).setValue(minute);
		content.findViewById(R.id.btn_sure).performClick();
	}

	/** A day n days from today at 00:00. */
	static Calendar day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
