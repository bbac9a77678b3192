package com.calrafen.weizuche.dividetime;

import static com.calrafen.weizuche.TestSteps.carCount;
import static com.calrafen.weizuche.TestSteps.text;
import static com.calrafen.weizuche.TestSteps.toast;
import static com.calrafen.weizuche.dividetime.Hourly.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.DivideCarDetailActivity;
import com.calrafen.weizuche.model.DivideTimeCarListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/** The rule of the car detail's time dialogs: a time in a window in which the car is booked is refused and not used; a screen left stops its clock. */
@RunWith(RobolectricTestRunner.class)
public class TimeWindowTest {
	private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	@Test
	public void refusedTimesAreNeitherPricedNorOrdered() throws Exception {
		Hourly other = new Hourly("13300000002");
		LocalDateTime now = LocalDateTime.now();
		other.book("c8", "s2", now.plusMinutes(30).format(MINUTES), now.plusHours(3).format(MINUTES));
		LocalDate day2 = LocalDate.now().plusDays(2);
		other.book("c9", "s3", day2 + " 00:00", day2 + " 23:00");
		AppHost host = new AppHost();
		MainActivity main = openList(host);

		// c8 is booked from in half an hour: a pick-up in an hour is refused and leaves no pick-up time
		DivideCarDetailActivity detail = open(host, main, "c8");
		detail.findViewById(R.id.rl_get_car).performClick();
		pick(host, R.id.np_minitue, 0);
		assertFalse(text(detail, R.id.tv_time_get_car).isEmpty());
		detail.findViewById(R.id.rl_get_car).performClick();
		pick(host, R.id.np_minitue, 11);
		assertEquals("该时段内此车已被租用,请重新选择", toast());
		assertEquals("", text(detail, R.id.tv_time_get_car));
		detail.findViewById(R.id.rl_return_car).performClick();
		assertEquals("请先选择取车时间", toast());
		detail.findViewById(R.id.tv_title_left).performClick();

		// c9 is booked the day after tomorrow: a return after it is refused; the earlier priced return is cleared, not ordered
		detail = open(host, main, "c9");
		detail.findViewById(R.id.rl_get_car).performClick();
		pick(host, R.id.np_minitue, 0);
		detail.findViewById(R.id.rl_return_car).performClick();
		pick(host, R.id.np_weekday, 1, R.id.np_hour, 12);
		final ListView prices = (ListView) detail.findViewById(R.id.lv_price);
		assertTrue(host.until(() -> prices.getAdapter().getCount() > 0, 10000));
		detail.findViewById(R.id.rl_return_car).performClick();
		pick(host, R.id.np_weekday, 3, R.id.np_hour, 12);
		assertEquals("该时段内此车已被租用,请重新选择", toast());
		assertEquals("", text(detail, R.id.tv_time_return_car));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_price_detail).getVisibility());
		detail.findViewById(R.id.btn_sure_order).performClick();
		host.run(300);
		assertEquals("请选择取还车时间", toast());
		assertSame(detail, host.current);

		// left without an order: the server time no longer ticks for the closed screens
		detail.findViewById(R.id.tv_title_left).performClick();
		assertSame(main, host.until(MainActivity.class, 10000));
		Date time = MyApplication.serverTime;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(time, MyApplication.serverTime);
	}

	private static DivideCarDetailActivity open(AppHost host, MainActivity main, String carId) {
		assertSame(main, host.until(MainActivity.class, 10000));
		ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		for (int i = 0; i < carCount(lv); i++) {
			if (carId.equals(((DivideTimeCarListModel) lv.getAdapter().getItem(i + lv.getHeaderViewsCount())).getCarId())) {
				tapRow(lv, i);
			}
		}
		final DivideCarDetailActivity detail = host.until(DivideCarDetailActivity.class, 10000);
		assertTrue(host.until(() -> MyApplication.serverTime != null && !text(detail, R.id.car_name).isEmpty(), 10000));
		return detail;
	}
}
