package com.calrafen.weizuche.selfdrive;

import static com.calrafen.weizuche.TestSteps.carCount;
import static com.calrafen.weizuche.TestSteps.onMap;
import static com.calrafen.weizuche.TestSteps.serverCities;
import static com.calrafen.weizuche.TestSteps.row;
import static com.calrafen.weizuche.TestSteps.text;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.selfdrive.CitiesActivity;
import com.calrafen.weizuche.activity.selfdrive.MapActivity;
import com.calrafen.weizuche.bean.City;
import com.calrafen.weizuche.view.InstantAutoComplete;
import com.calrafen.weizuche.view.letterIndex4ListView.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The city list with its letter bar, and the station field. */
@RunWith(RobolectricTestRunner.class)
public class CityStationTest {

	static String names(ListAdapter adapter) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			b.append(adapter.getItem(i)).append(' ');
		}
		return b.toString().trim();
	}

	/** Typing lists the matching stations; choosing one lists its cars, and a station without cars shows so. */
	@Test
	public void choosingAStationListsItsCars() {
		AppHost host = new AppHost();
		final MainActivity main = Steps.openList(host);
		final InstantAutoComplete actv = (InstantAutoComplete) main.findViewById(R.id.actv_address);
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		actv.requestFocus();
		assertTrue(host.until(() -> names(actv.getAdapter()).equals("西二旗站 中关村站 国贸站"), 10000));

		actv.setText("国贸");
		assertTrue(host.until(() -> names(actv.getAdapter()).equals("国贸站"), 10000));
		choose(actv, 0);
		assertEquals("国贸站", actv.getText().toString());
		assertTrue(host.until(() -> carCount(lv) == 1, 10000));
		assertEquals("别克GL8", text(row(lv, 0), R.id.tv_car_name));

		// the keyboard's search key on a station's full name
		actv.setText("中关村站");
		actv.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		assertTrue(host.until(() -> main.findViewById(R.id.layout_no_network).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, main.findViewById(R.id.success_layout).getVisibility());
		assertEquals("暂无可租车辆,点击重试", text(main, R.id.tv_no_network));
	}

	/** Picks suggestion i from the drop-down. */
	static void choose(InstantAutoComplete actv, int i) {
		actv.showDropDown();
		actv.setListSelection(i);
		actv.performCompletion();
	}

	/**
	 * The letter bar jumps to the letter's first city below the header; the chosen city comes back to the list,
	 * which shows its cars, the station field offers its stations, and the map shows them.
	 */
	@Test
	public void chosenCityReloadsCarsAndStations() {
		AppHost host = new AppHost();
		final MainActivity main = Steps.openList(host);
		final InstantAutoComplete actv = (InstantAutoComplete) main.findViewById(R.id.actv_address);
		actv.requestFocus();
		assertTrue(host.until(() -> names(actv.getAdapter()).equals("西二旗站 中关村站 国贸站"), 10000));

		// the server sends the cities in another order than by initial: 广州 上海 深圳 北京
		List<?> order = serverCities();
		Collections.rotate(order, -1);
		CitiesActivity cities;
		final ListView list;
		try {
			main.findViewById(R.id.tv_city).performClick();
			cities = host.until(CitiesActivity.class, 10000);
			list = (ListView) cities.findViewById(R.id.listview_cities);
			assertTrue(host.until(() -> list.getAdapter().getCount() == 5, 10000));
		} finally {
			Collections.rotate(order, 1);
		}
		assertEquals("北京", text(list.getAdapter().getView(0, null, list), R.id.tv_city));
		SideBar bar = (SideBar) cities.findViewById(R.id.sidebar);
		long t = SystemClock.uptimeMillis();
		// "S" is the 19th of the 27 letters A..Z #
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bar.getHeight() * 18.5f / 27, 0));
		assertEquals("S", text(cities, R.id.dialog));
		// the list is by initial: 北京 广州 上海 深圳, below the current city
		assertEquals(3, list.getSelectedItemPosition());
		assertEquals("上海", ((City) list.getItemAtPosition(3)).cityName);

		list.performItemClick(null, 3, 3);
		assertSame(main, host.until(MainActivity.class, 10000));
		assertEquals("上海", text(main, R.id.tv_city));
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		assertTrue(host.until(() -> carCount(lv) == 1, 10000));
		assertEquals("大众帕萨特", text(row(lv, 0), R.id.tv_car_name));
		actv.clearFocus();
		actv.requestFocus();
		assertTrue(host.until(() -> names(actv.getAdapter()).equals("人民广场站 陆家嘴站"), 10000));

		main.findViewById(R.id.ibn_title_left).performClick();
		final MapView map = (MapView) host.until(MapActivity.class, 10000).findViewById(R.id.bmapView);
		assertTrue(host.until(() -> onMap(map, new LatLng(31.232, 121.475)), 10000));
	}
}
