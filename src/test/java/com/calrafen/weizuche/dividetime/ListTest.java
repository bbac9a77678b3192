package com.calrafen.weizuche.dividetime;

import static com.calrafen.weizuche.TestSteps.carCount;
import static com.calrafen.weizuche.TestSteps.row;
import static com.calrafen.weizuche.TestSteps.toast;
import static com.calrafen.weizuche.dividetime.Hourly.*;
import static org.junit.Assert.*;

import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.DivideTimeCarMapActivity;
import com.calrafen.weizuche.view.InstantAutoComplete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The hourly list of the located city, station search, retry, relocation, a car's position. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	@Test
	public void listsTheCityFiltersByStationAndShowsACarsPosition() {
		AppHost host = new AppHost();
		MainActivity main = openList(host);
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		assertEquals(3, carCount(lv));
		// nearest first: 国贸站 is closer to the fix than 中关村站
		assertEquals("国贸站", ((TextView) row(lv, 0).findViewById(R.id.tv_shop_loc)).getText().toString());
		assertEquals("30元/小时", ((TextView) row(lv, 0).findViewById(R.id.tv_rent_price)).getText().toString());

		// the box gets the city's stations; a station name and Enter lists only its cars
		final InstantAutoComplete box = (InstantAutoComplete) main.findViewById(R.id.actv_address);
		box.requestFocus();
		assertTrue(host.until(() -> box.getAdapter() != null && box.getAdapter().getCount() == 3, 10000));
		box.setText("中关村站");
		host.run(200);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(host.until(() -> carCount(lv) == 2, 10000));
		assertEquals("中关村站", ((TextView) row(lv, 1).findViewById(R.id.tv_shop_loc)).getText().toString());

		// the retry text lists the whole city again
		main.findViewById(R.id.no_data_prompt_tv).performClick();
		assertTrue(host.until(() -> carCount(lv) == 3, 10000));

		// a row's location icon shows the car's station on the map
		row(lv, 0).findViewById(R.id.iv_loc).performClick();
		DivideTimeCarMapActivity map = host.until(DivideTimeCarMapActivity.class, 10000);
		assertNotNull(map);
		assertEquals(39.909, map.getIntent().getDoubleExtra("latitude", 0), 1e-9);
	}

	/** Part of a station's address typed in the box: the server's match pops up, and choosing it lists its cars. */
	@Test
	public void typedAddressSuggestsItsStation() {
		AppHost host = new AppHost();
		MainActivity main = openList(host);
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		final InstantAutoComplete box = (InstantAutoComplete) main.findViewById(R.id.actv_address);
		box.requestFocus();
		assertTrue(host.until(() -> box.getAdapter() != null && box.getAdapter().getCount() == 3, 10000));
		box.setText("朝阳");
		assertTrue(host.until(() -> box.isPopupShowing() && box.getAdapter().getCount() == 1, 10000));
		assertEquals("国贸站", box.getAdapter().getItem(0));
		box.setListSelection(0);
		box.performCompletion();
		assertTrue(host.until(() -> carCount(lv) == 1, 10000));
		assertEquals("国贸站", ((TextView) row(lv, 0).findViewById(R.id.tv_shop_loc)).getText().toString());
	}

	@Test
	public void locatesAgainBeforeTheFirstFixAndAfterTheServiceWasReleased() {
		AppHost host = new AppHost();
		MainActivity main = openList(host);
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		Object fragment = main.getSupportFragmentManager().findFragmentByTag(MainActivity.DIVIDE_TIME);
		// no fix yet (as on a first start): a retry sends nothing, the next fix must still list
		MyApplication.location = null;
		ReflectionHelpers.setField(fragment, "longitude", "0");
		main.findViewById(R.id.no_data_prompt_tv).performClick();
		ShadowToast.reset();
		main.findViewById(R.id.iv_locaction).performClick();
		assertTrue(host.until(() -> MyApplication.location != null && "定位成功！".equals(toast()), 10000));
		host.run(500);
		assertEquals(3, carCount(lv));

		// the default city released the location service; a lost position is located again from the city text
		MyApplication.location = null;
		main.findViewById(R.id.tv_city).performClick();
		assertTrue(host.until(() -> MyApplication.location != null, 10000));
	}
}
