/*
 * Robolectric tests of the self-drive filter screen. They open it from the car list and drive the
 * period calendar, car type, brand and series pickers and the price bar with synthetic clicks and
 * touches, then check toasts, labels and the static MyApplication fields that carry the choices.
 * The first test follows the choices through btn_sure into Screening_Self_Data and the reloaded
 * list. The second covers the rejected periods, a brand change, reset and the server clock.
 * Because those fields are static and outlive a test, the second test clears isRunTimeThread and
 * serverTime itself before relying on them.
 */
package com.calrafen.weizuche.selfdrive;

import static com.calrafen.weizuche.TestSteps.carCount;
import static com.calrafen.weizuche.TestSteps.row;
import static com.calrafen.weizuche.TestSteps.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.CarType;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.selfdrive.BrandOrSeriesFilterActivity;
import com.calrafen.weizuche.activity.selfdrive.RentCarFilteActivity;
import com.calrafen.weizuche.tools.DateUtils;
import com.calrafen.weizuche.tools.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** The filter screen, brand or series, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	/** Brand or series screen: letter "D" keeps 大众 of the brands; the named row comes back. */
	private static void choose(AppHost host, String letter, String name) {
		// Waits for the picker to open and for its name list to hold more than one entry before
		// anything is clicked.
		BrandOrSeriesFilterActivity screen = host.until(BrandOrSeriesFilterActivity.class, 10000);
		final ListView names = (ListView) screen.findViewById(R.id.lv_secondary);
		assertTrue(host.until(() -> names.getAdapter().getCount() > 1, 10000));
		if (letter != null) {
			ListView letters = (ListView) screen.findViewById(R.id.lv_primary);
			// Every letter row equal to the given letter is clicked. Afterwards exactly one name
			// must remain, so a letter that is absent or leaves several names fails the assertion.
			for (int i = 0; i < letters.getCount(); i++) {
				if (letter.equals(letters.getItemAtPosition(i))) {
					letters.performItemClick(null, i, i);
				}
			}
			assertEquals(1, names.getCount());
		}
		// Clicks each row whose text equals name; with no match, nothing is clicked.
		for (int i = 0; i < names.getCount(); i++) {
			if (name.equals(names.getItemAtPosition(i))) {
				names.performItemClick(null, i, i);
			}
		}
	}

	/** Drags the price bar's nearest thumb from one price level (0..7) to another. */
	private static void drag(View bar, int from, int to) {
		// Half the thumb's intrinsic width is used as the inset of level 0 from the left edge and
		// of level 7 from the right.
		float pad = bar.getContext().getResources().getDrawable(R.drawable.seekbar_thumb).getIntrinsicWidth() / 2f;
		// Seven equal steps give eight levels. For a bar 800 wide with a 40-pixel thumb, pad is
		// 20, step is 760 / 7 ≈ 108.6, and level 5 lies at 20 + 5 × 108.6 ≈ 563.
		float step = (bar.getWidth() - 2 * pad) / 7;
		long t = SystemClock.uptimeMillis();
		// A down at the start level and an up 50 ms later at the target level, with no moves
		// between, both at a fixed y of 5 inside the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pad + from * step, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pad + to * step, 5, 0));
	}

	/** Period, type, brand, series and price go to the list, which shows the cars that meet them. */
	@Test
	public void filterSendsTheChosenConditionsToTheList() {
		AppHost host = new AppHost();
		MainActivity main = Steps.openList(host);
		main.findViewById(R.id.ibn_title_right).performClick();
		RentCarFilteActivity filter = host.until(RentCarFilteActivity.class, 10000);

		// The pick-up day is tapped and its time set to 10:00, which the expected from calendar
		// repeats below.
		filter.findViewById(R.id.rl_get_car_date).performClick();
		Steps.tapDay(Steps.day(30));
		Steps.pickTime(10, 0);
		// Only a day is tapped for the return, yet the expected return still carries 10:00, so the
		// return takes the pick-up's hour.
		filter.findViewById(R.id.rl_return_car_date).performClick();
		Steps.tapDay(Steps.day(32));
		// The expected calendars come from the same Steps.day calls as the taps, with the hour set
		// to match pickTime.
		Calendar from = Steps.day(30), to = Steps.day(32);
		from.set(Calendar.HOUR_OF_DAY, 10);
		to.set(Calendar.HOUR_OF_DAY, 10);
		assertEquals("取车时间  " + TimeUtils.formatTimeCN(from.getTime()), text(filter, R.id.tv_get_car_date));
		assertEquals("还车时间  " + TimeUtils.formatTimeCN(to.getTime()), text(filter, R.id.tv_return_car_date));
		// The chosen period leaves the short-rent icon checked, read back through the resource id
		// its drawable was created from.
		assertEquals(R.drawable.filter_short_rent_checked,
				shadowOf(((ImageView) filter.findViewById(R.id.iv_short_date_rent)).getDrawable()).getCreatedFromResId());

		filter.findViewById(R.id.rb_car).performClick();
		assertEquals(CarType.CAR, MyApplication.carType);

		// A series cannot be picked before a brand: the tap only shows a toast.
		filter.findViewById(R.id.tv_filter_series).performClick();
		assertEquals("请先选择品牌", ShadowToast.getTextOfLatestToast());
		filter.findViewById(R.id.tv_filter_brand).performClick();
		// Letter D narrows the brands to one before 大众 is chosen, and the picker must return to
		// the same filter instance.
		choose(host, "D", "大众");
		assertSame(filter, host.until(RentCarFilteActivity.class, 10000));
		assertEquals("大众", text(filter, R.id.tv_filter_brand));
		filter.findViewById(R.id.tv_filter_series).performClick();
		choose(host, null, "朗逸");
		assertSame(filter, host.until(RentCarFilteActivity.class, 10000));
		assertEquals("朗逸", text(filter, R.id.tv_filter_series));

		// The price bar is the first child of the price-level layout.
		View bar = ((LinearLayout) filter.findViewById(R.id.ll_filter_price_level)).getChildAt(0);
		// Dragging the low thumb from level 0 to 1 and the high one from 7 to 5 gives the prices
		// asserted below, stored as the strings "100" and "300".
		drag(bar, 0, 1);
		drag(bar, 7, 5);
		assertEquals("100", MyApplication.minPrice);
		assertEquals("300", MyApplication.maxPrice);

		// Confirming copies the choices into Screening_Self_Data. Times are formatted as
		// yyyy-MM-dd HH:mm, CAR becomes "1", the minimum goes to selfMixPrice, and brand and
		// series are stored as the server's ids, not their names.
		filter.findViewById(R.id.btn_sure).performClick();
		final MainActivity list = host.until(MainActivity.class, 10000);
		assertEquals(DateUtils.format(from.getTime(), "yyyy-MM-dd HH:mm"), MyApplication.Screening_Self_Data.selfTakeCarTime);
		assertEquals(DateUtils.format(to.getTime(), "yyyy-MM-dd HH:mm"), MyApplication.Screening_Self_Data.selfReturnCarTime);
		assertEquals("1", MyApplication.Screening_Self_Data.selfCarType);
		assertEquals("100", MyApplication.Screening_Self_Data.selfMixPrice);
		assertEquals("300", MyApplication.Screening_Self_Data.selfMaxPrice);
		assertEquals("1", MyApplication.Screening_Self_Data.selfBrand);
		assertEquals("11", MyApplication.Screening_Self_Data.selfSeries);
		final ListView lv = (ListView) list.findViewById(R.id.lv_rent_car);
		// The adapter can still be null while the reloaded list is requested, so it is checked
		// before the cars are counted.
		assertTrue(host.until(() -> lv.getAdapter() != null && carCount(lv) == 1, 10000));
		assertEquals("大众朗逸", text(row(lv, 0), R.id.tv_car_name));
	}

	/**
	 * The period's checks and messages; the calendar's confirm without a day or after a rejected one; a new brand
	 * drops the old series; reset; and however often the screen opens, the server time advances one minute a minute.
	 */
	@Test
	public void periodChecksBrandChangeResetAndServerClock() {
		AppHost host = new AppHost();
		MyApplication.isRunTimeThread = false; // the loop of an earlier test went with its looper
		Steps.openList(host).findViewById(R.id.ibn_title_right).performClick();
		RentCarFilteActivity filter = host.until(RentCarFilteActivity.class, 10000);

		// A return before any pick-up only warns; the row must stay clickable so a later tap still
		// opens the calendar.
		filter.findViewById(R.id.rl_return_car_date).performClick();
		assertEquals("请先选择取车时间！", ShadowToast.getTextOfLatestToast());
		assertTrue(filter.findViewById(R.id.rl_return_car_date).isClickable());

		// Confirming the calendar with no day tapped closes the popup and leaves the label at its
		// bare title.
		filter.findViewById(R.id.rl_get_car_date).performClick();
		Steps.popup().getContentView().findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
		assertFalse(Steps.popup().isShowing());
		assertEquals("取车时间", text(filter, R.id.tv_get_car_date));

		// today at 00:00 is already past
		filter.findViewById(R.id.rl_get_car_date).performClick();
		Steps.tapDay(Steps.day(0));
		Steps.pickTime(0, 0);
		assertEquals("取车时间不合理,请重新设置", ShadowToast.getTextOfLatestToast());
		// The rejected pick-up leaves getCarCalendar null and the label bare.
		assertNull(MyApplication.getCarCalendar);
		assertEquals("取车时间", text(filter, R.id.tv_get_car_date));

		filter.findViewById(R.id.rl_get_car_date).performClick();
		Steps.tapDay(Steps.day(5));
		Steps.pickTime(9, 30);
		// A return on the pick-up day is refused and rtnCarCalendar stays null. The calendar stays
		// open, since the next tap needs no new click on the row.
		filter.findViewById(R.id.rl_return_car_date).performClick();
		Steps.tapDay(Steps.day(5));
		assertEquals("请选择正确的还车日期", ShadowToast.getTextOfLatestToast());
		assertNull(MyApplication.rtnCarCalendar);
		// a later day is taken; a rejected day then is not, on the calendar's confirm either
		Steps.tapDay(Steps.day(7));
		// The accepted return label is kept to compare with the one after the rejected retry.
		String chosen = text(filter, R.id.tv_return_car_date);
		filter.findViewById(R.id.rl_return_car_date).performClick();
		Steps.tapDay(Steps.day(5));
		Steps.popup().getContentView().findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
		assertEquals(chosen, text(filter, R.id.tv_return_car_date));

		// Choosing a new brand after a series resets the series label to 不限车系 and
		// MyApplication.series to null.
		filter.findViewById(R.id.tv_filter_brand).performClick();
		choose(host, null, "大众");
		host.until(RentCarFilteActivity.class, 10000).findViewById(R.id.tv_filter_series).performClick();
		choose(host, null, "帕萨特");
		host.until(RentCarFilteActivity.class, 10000).findViewById(R.id.tv_filter_brand).performClick();
		choose(host, null, "丰田");
		assertSame(filter, host.until(RentCarFilteActivity.class, 10000));
		assertEquals("不限车系", text(filter, R.id.tv_filter_series));
		assertNull(MyApplication.series);

		// The title's right text resets the period and the brand.
		filter.findViewById(R.id.tv_title_right).performClick();
		assertNull(MyApplication.getCarCalendar);
		assertNull(MyApplication.brand);
		assertEquals("不限品牌", text(filter, R.id.tv_filter_brand));

		// the list, and a second filter screen over the first: still one clock
		filter.findViewById(R.id.btn_sure).performClick();
		// Clearing serverTime means the wait below can only pass once the newly opened screen has
		// set it again.
		MyApplication.serverTime = null;
		host.until(MainActivity.class, 10000).findViewById(R.id.ibn_title_right).performClick();
		// assertNotSame proves a second filter instance was opened, not the first one brought
		// back.
		assertNotSame(filter, host.until(RentCarFilteActivity.class, 10000));
		assertTrue(host.until(() -> MyApplication.serverTime != null, 10000));
		Date start = MyApplication.serverTime;
		// With two filter screens opened, idling the main looper for 60 s must move serverTime by
		// exactly 60000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(start.getTime() + 60000, MyApplication.serverTime.getTime());
	}
}
