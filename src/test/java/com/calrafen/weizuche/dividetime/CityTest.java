/*
 * Checks the city list of the hourly screen. It opens the list and waits for the located city's
 * station suggestions, then opens the city picker while the server's city order is swapped, so the
 * screen's own sorting is what gets checked. It then jumps by letter, picks a city and follows the
 * choice into the car list, the station box and the map. The server's city list is shared with
 * other tests, so the swap is always undone.
 */
package com.calrafen.weizuche.dividetime;

import static com.calrafen.weizuche.TestSteps.carCount;
import static com.calrafen.weizuche.TestSteps.onMap;
import static com.calrafen.weizuche.TestSteps.serverCities;
import static com.calrafen.weizuche.TestSteps.row;
import static com.calrafen.weizuche.dividetime.Hourly.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.DivideCitiesActivity;
import com.calrafen.weizuche.activity.dividetime.DivideTimeMapActivity;
import com.calrafen.weizuche.view.InstantAutoComplete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The city list with its letter bar; the chosen city's cars and stations in the hourly list and on its map. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	@Test
	public void choosesACityByLetterAndListsItsCarsAndStations() {
		AppHost host = new AppHost();
		MainActivity main = openList(host);
		final InstantAutoComplete box = (InstantAutoComplete) main.findViewById(R.id.actv_address);
		box.requestFocus();
		assertTrue(host.until(() -> box.getAdapter() != null && box.getAdapter().getCount() == 3, 10000));

		// the server lists its cities in its own order (北京 上海 广州 深圳); the screen sorts them by initial
		List<?> served = serverCities();
		// The swap is undone in the finally below, even if the wait fails, so later tests see the
		// server's own order.
		Collections.swap(served, 1, 2);
		main.findViewById(R.id.tv_city).performClick();
		DivideCitiesActivity cities = host.until(DivideCitiesActivity.class, 10000);
		final ListView lv = (ListView) cities.findViewById(R.id.listview_cities);
		try {
			// Five rows: the current-city row plus the four served cities.
			assertTrue(host.until(() -> lv.getAdapter().getCount() == 5, 10000));
		} finally {
			Collections.swap(served, 1, 2);
		}
		assertEquals("北京", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_city)).getText().toString());
		// 广州 is at row 2 despite the swap, so the list is sorted by initial rather than kept in
		// the server's order.
		assertEquals("广州", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_city_title)).getText().toString());

		// S on the letter bar goes to 上海, the first S city, below the current-city header
		View bar = cities.findViewById(R.id.sidebar);
		// Aims at the middle of slot 18, counting from 0, of 27 equal slots, which the test treats
		// as S. For a 540-pixel bar, 18.5 / 27 × 540 = 370.
		float y = (18 + 0.5f) / 27 * bar.getHeight();
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent; the 100 ms run lets the list move its selection before it is
		// read.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		host.run(100);
		int position = lv.getSelectedItemPosition();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);

		main = host.until(MainActivity.class, 10000);
		// The choice is held in the static MyApplication.divideCity, which is read back here.
		assertEquals("上海", MyApplication.divideCity.cityName);
		assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		final ListView cars = (ListView) main.findViewById(R.id.lv_rent_car);
		assertTrue(host.until(() -> carCount(cars) == 1, 10000));
		assertEquals("陆家嘴站", ((TextView) row(cars, 0).findViewById(R.id.tv_shop_loc)).getText().toString());
		// the station box offers the new city's stations
		box.requestFocus();
		// The box's adapter is refilled for 上海, so its count and first item change from the 北京
		// stations.
		assertTrue(host.until(() -> box.getAdapter().getCount() == 2 && "人民广场站".equals(box.getAdapter().getItem(0)), 10000));

		main.findViewById(R.id.ibn_title_left).performClick();
		final MapView map = (MapView) host.until(DivideTimeMapActivity.class, 10000).findViewById(R.id.bmapView);
		assertTrue(host.until(() -> onMap(map, new LatLng(31.232, 121.475)), 10000));
	}
}
