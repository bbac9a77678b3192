/*
 * Draws a weekday header over a fixed 6×7 grid of cells, each a FrameLayout holding a day number
 * and a corner mark. showCalendar computes the 42 dates for a year and month into dates as
 * yyyy-MM-dd strings, then refresh paints every cell from dayBgColorMap and marksMap. Both maps
 * are keyed by date, not by cell, so backgrounds and marks stay with their dates across month
 * changes. A cell click reports its row, column and stored date, gray days included.
 */
package com.calrafen.weizuche.view.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.weizuche.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历控件:星期栏加6行7列的日期格(周日在前),前后月的日期灰色显示,点击任何一格都回调。
 * 月份从1开始,日期一律是"yyyy-MM-dd"。可按日期设置背景(drawable id或颜色值)和角标。
 */
public class KCalendar extends LinearLayout {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;
	private static final int COLS = 7;

	private int calendarYear;
	private int calendarMonth; // 1-12
	private String today;
	private String[][] dates = new String[ROWS][COLS];
	private FrameLayout[][] cells = new FrameLayout[ROWS][COLS];
	private TextView[][] dayViews = new TextView[ROWS][COLS];
	private ImageView[][] markViews = new ImageView[ROWS][COLS];
	// 日期 -> 角标drawable
	private Map<String, Integer> marksMap = new HashMap<String, Integer>();
	// 日期 -> 背景(drawable id或颜色值)
	private Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();

	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public KCalendar(Context context) {
		super(context);
		init();
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		Resources res = getResources();
		setBackgroundColor(res.getColor(R.color.Calendar_DayBgColor));
		// Cells are 40 dp tall, the weekday header is three quarters of that and the corner mark a
		// third, so at density 2.0 these are 80, 60 and 26 px.
		int cellHeight = (int) (40 * res.getDisplayMetrics().density);

		LinearLayout week = new LinearLayout(getContext());
		week.setBackgroundColor(res.getColor(R.color.Calendar_WeekBgColor));
		for (int i = 0; i < COLS; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(WEEK[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(res.getColor(R.color.Calendar_WeekFontColor));
			week.addView(tv, new LayoutParams(0, cellHeight * 3 / 4, 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(getContext());
			for (int c = 0; c < COLS; c++) {
				// Final copies of the loop indices let each listener report its own cell; the date
				// is read from dates at click time, so it follows whatever month is shown.
				final int fr = r, fc = c;
				FrameLayout cell = new FrameLayout(getContext());
				TextView day = new TextView(getContext());
				day.setGravity(Gravity.CENTER);
				cell.addView(day, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				ImageView mark = new ImageView(getContext());
				cell.addView(mark, new FrameLayout.LayoutParams(cellHeight / 3, cellHeight / 3,
						Gravity.BOTTOM | Gravity.RIGHT));
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(fr, fc, dates[fr][fc]);
						}
					}
				});
				row.addView(cell, new LayoutParams(0, cellHeight, 1));
				cells[r][c] = cell;
				dayViews[r][c] = day;
				markViews[r][c] = mark;
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		Calendar now = Calendar.getInstance();
		today = format(now);
		// today is fixed here, when the view is built; onCalendarDateChangedListener is still
		// null, so this first showCalendar reports nothing.
		showCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
	}

	private static String format(Calendar cal) {
		return String.format(Locale.US, "%04d-%02d-%02d", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/**
	 * 显示某年某月(月份1-12)
	 */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar months are zero-based, hence month - 1, and clear() first drops the time of
		// day. Stepping back SUNDAY - DAY_OF_WEEK days reaches the Sunday on or before the 1st: a
		// Wednesday 1st (4) moves back 3 days. The 42 cells always pass the month's end, since 6
		// leading days plus 31 is at most 37.
		cal.set(year, month - 1, 1);
		// 第一行从本月1号所在周的周日开始
		cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
		Resources res = getResources();
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				dates[r][c] = format(cal);
				dayViews[r][c].setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
				// Comparing only the month number is enough, because the 42 days touch just the
				// shown month and its two neighbours.
				dayViews[r][c].setTextColor(res.getColor(cal.get(Calendar.MONTH) + 1 == month
						? R.color.isPresentMonth_FontColor : R.color.unPresentMonth_FontColor));
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		refresh();
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	public void lastMonth() {
		// Wraps the year: January steps back to December of the year before, as nextMonth steps
		// December to January of the next.
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
	}

	/**
	 * 设置某天的背景,value可以是drawable资源id,也可以是颜色值
	 */
	public void setCalendarDayBgColor(String date, int value) {
		dayBgColorMap.put(date, value);
		refresh();
	}

	public void removeAllBgColor() {
		dayBgColorMap.clear();
		refresh();
	}

	/**
	 * 在这些日期上显示角标,同一日期以后设置的为准
	 */
	public void addMarks(List<String> dates, int drawableId) {
		for (String date : dates) {
			marksMap.put(date, drawableId);
		}
		refresh();
	}

	private void refresh() {
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				String date = dates[r][c];
				// A stored value wins; otherwise today gets R.color.isToday_BgColor and other days
				// get 0, fully transparent, which also clears a background this cell had in the
				// previous month.
				Integer bg = dayBgColorMap.get(date);
				if (bg == null) {
					cells[r][c].setBackgroundColor(date.equals(today)
							? getResources().getColor(R.color.isToday_BgColor) : 0);
				} else if (isResId(bg)) {
					cells[r][c].setBackgroundResource(bg);
				} else {
					cells[r][c].setBackgroundColor(bg);
				}
				Integer mark = marksMap.get(date);
				if (mark == null) {
					markViews[r][c].setImageDrawable(null);
				} else {
					markViews[r][c].setImageResource(mark);
				}
			}
		}
	}

	// 应用资源id的最高字节是0x7f;颜色值按颜色处理
	private boolean isResId(int value) {
		// A drawable id such as 0x7f020001 passes this check and resolves, so it is used as a
		// resource; an opaque color 0xff336699 fails it and is painted as a color, as is a
		// 0x7f-alpha color with no matching resource.
		if ((value >>> 24) != 0x7f) {
			return false;
		}
		try {
			getResources().getResourceTypeName(value);
			return true;
		} catch (Resources.NotFoundException e) {
			return false;
		}
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	/**
	 * 点击日期格,dateFormat为"yyyy-MM-dd"
	 */
	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/**
	 * 切换了显示的年月(月份1-12)
	 */
	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
