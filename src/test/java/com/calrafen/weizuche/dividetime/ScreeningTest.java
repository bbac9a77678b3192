package com.calrafen.weizuche.dividetime;

import static com.calrafen.weizuche.TestSteps.carCount;
import static com.calrafen.weizuche.TestSteps.text;
import static com.calrafen.weizuche.TestSteps.toast;
import static com.calrafen.weizuche.dividetime.Hourly.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.ScreeningActivity;
import com.calrafen.weizuche.activity.selfdrive.BrandOrSeriesFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hourly filter (car type, price tiers, brand and series, reset) and the list it gives. */
@RunWith(RobolectricTestRunner.class)
public class ScreeningTest {

	@Test
	public void filtersByTypeBrandSeriesAndPriceAndRestoresTheChoice() {
		AppHost host = new AppHost();
		MainActivity main = openList(host);

		// MPV: no hourly MPV; the screen shows the MPV choice again; 不限 lists all again
		ScreeningActivity screening = open(host, main);
		assertTrue(((RadioButton) screening.findViewById(R.id.rd_btn_all)).isChecked());
		screening.findViewById(R.id.rd_btn_mpv).performClick();
		main = confirm(host, screening, -1);
		screening = open(host, main);
		assertTrue(((RadioButton) screening.findViewById(R.id.rd_btn_mpv)).isChecked());
		screening.findViewById(R.id.rd_btn_all).performClick();
		main = confirm(host, screening, 3);

		// brand 比亚迪, series 秦: one car; choosing the brand again drops the series
		screening = open(host, main);
		screening.findViewById(R.id.rl_series).performClick();
		assertEquals("请先选择品牌", toast());
		choose(host, screening, R.id.rl_brand, "比亚迪");
		choose(host, screening, R.id.rl_series, "秦");
		assertEquals("秦", text(screening, R.id.car_series));
		main = confirm(host, screening, 1);
		screening = open(host, main);
		assertEquals("比亚迪", text(screening, R.id.car_brand));
		assertEquals("秦", text(screening, R.id.car_series));
		choose(host, screening, R.id.rl_brand, "比亚迪");
		assertEquals("不限车系", text(screening, R.id.car_series));
		main = confirm(host, screening, 3);

		// the price bar's upper thumb dragged to the first tier (20): no car that cheap; 重置 clears everything
		screening = open(host, main);
		View seek = screening.findViewById(R.id.seek);
		long t = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth() - 1, 10, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 10, 0));
		main = confirm(host, screening, -1);
		screening = open(host, main);
		screening.findViewById(R.id.tv_title_right).performClick();
		assertEquals("不限品牌", text(screening, R.id.car_brand));
		confirm(host, screening, 3);
	}

	private static ScreeningActivity open(AppHost host, MainActivity main) {
		main.findViewById(R.id.ibn_title_right).performClick();
		return host.until(ScreeningActivity.class, 10000);
	}

	/** 确定, back to the list: cars listed, or -1 for the no-car view. */
	private static MainActivity confirm(AppHost host, ScreeningActivity screening, final int cars) {
		screening.findViewById(R.id.sure_btn).performClick();
		final MainActivity main = host.until(MainActivity.class, 10000);
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		final View failure = main.findViewById(R.id.failure_layout);
		assertTrue(host.until(() -> cars < 0 ? failure.getVisibility() == View.VISIBLE
				: failure.getVisibility() != View.VISIBLE && lv.getAdapter() != null && carCount(lv) == cars, 10000));
		if (cars < 0) {
			assertEquals(main.getString(R.string.list_no_car_data), text(main, R.id.no_data_prompt_tv));
		}
		return main;
	}

	/** Opens the brand or series list from the row and taps the name. */
	private static void choose(AppHost host, ScreeningActivity screening, int rowId, final String name) {
		screening.findViewById(rowId).performClick();
		BrandOrSeriesFilterActivity picker = host.until(BrandOrSeriesFilterActivity.class, 10000);
		final ListView lv = (ListView) picker.findViewById(R.id.lv_secondary);
		assertTrue(host.until(() -> lv.getAdapter().getCount() > 0, 10000));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
		assertSame(screening, host.until(ScreeningActivity.class, 10000));
	}
}
