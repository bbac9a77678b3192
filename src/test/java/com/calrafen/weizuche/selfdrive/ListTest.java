/*
 * Robolectric tests of the self-drive car list on MainActivity: the rows for the located city,
 * pull to refresh, locating again after the screen returns or on the icon, and the map screens
 * reached from a row and from the title. Each test opens the list with Steps.openList on a new
 * AppHost. It then drives the list with clicks and synthetic touch events and waits with
 * host.until for screens and rows to change. MyApplication's static location and
 * Screening_Self_Data are set directly to prepare cases.
 */
package com.calrafen.weizuche.selfdrive;

import static com.calrafen.weizuche.TestSteps.carCount;
import static com.calrafen.weizuche.TestSteps.row;
import static com.calrafen.weizuche.TestSteps.text;
import static org.junit.Assert.*;

import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.DivideTimeCarMapActivity;
import com.calrafen.weizuche.activity.selfdrive.CarDetailACtivity;
import com.calrafen.weizuche.activity.selfdrive.MapActivity;
import com.calrafen.weizuche.activity.selfdrive.RentCarFilteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The car list, locating again, the map from the list's title, and one car on the map. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	/** The located city's cars, nearest first; header and footer taps do nothing; a row opens its detail. */
	@Test
	public void listShowsCarsOfTheLocatedCityAndARowOpensItsDetail() {
		AppHost host = new AppHost();
		MainActivity main = Steps.openList(host);
		assertEquals("北京", text(main, R.id.tv_city));
		assertEquals("北京市东城区东长安街", text(main, R.id.actv_address));
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		// carCount counts only car rows. The adapter also holds a header at position 0 and a
		// footer at the end, which the clicks below rely on.
		assertEquals(3, carCount(lv));
		View row = row(lv, 0);
		assertEquals("别克GL8", text(row, R.id.tv_car_name));
		assertEquals("380元/日均", text(row, R.id.tv_rent_price));
		assertEquals("2.4L自动", text(row, R.id.tv_transmission_capcity));
		assertEquals("4.9", text(row, R.id.tv_distance2shop));
		assertEquals("国贸站", text(row, R.id.tv_shop_loc));

		// Positions 0 and count − 1 are the header and footer. After 100 of host time, the host's
		// current activity must still be the list.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
		host.run(100);
		assertSame(main, host.current);

		// pull to refresh sends the list request again, with the conditions now in force
		MyApplication.Screening_Self_Data.selfCarType = "3";
		pull(lv);
		assertTrue(host.until(() -> carCount(lv) == 1, 10000));
		assertEquals("丰田汉兰达", text(row(lv, 0), R.id.tv_car_name));

		// The first car row sits at adapter position 1, just after the header.
		lv.performItemClick(row(lv, 0), 1, 0);
		final CarDetailACtivity detail = host.until(CarDetailACtivity.class, 10000);
		assertTrue(host.until(() -> text(detail, R.id.tv_car_name).equals("丰田汉兰达"), 10000));
		assertEquals("北京市海淀区西二旗大街1号", text(detail, R.id.tv_get_car_loc));
	}

	/**
	 * A down at y 10, twenty moves every 30 px down to 600 (each stamped y ms after the down),
	 * then an up at 600 after 700 ms, all at x 100.
	 */
	private static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/**
	 * After the screen stopped, it binds the location service again when it comes back without a position; the
	 * locate icon asks for a new fix.
	 */
	@Test
	public void locatesAgainAfterReturningAndOnTheIcon() {
		AppHost host = new AppHost();
		MainActivity main = Steps.openList(host);
		// With location cleared, opening the filter and coming back stops and resumes the list,
		// which must then obtain a location again.
		MyApplication.location = null;
		main.findViewById(R.id.ibn_title_right).performClick();
		RentCarFilteActivity filter = host.until(RentCarFilteActivity.class, 10000);
		filter.findViewById(R.id.tv_title_left).performClick();
		assertSame(main, host.until(MainActivity.class, 10000));
		assertTrue(host.until(() -> MyApplication.location != null, 10000));
		host.run(1000); // the city of the position comes back

		// The old fix is kept by reference, so the wait needs a different BDLocation object, not
		// just a non-null one. Meanwhile, the address field is emptied at once.
		BDLocation first = MyApplication.location;
		main.findViewById(R.id.iv_locaction).performClick();
		assertEquals("", text(main, R.id.actv_address));
		assertTrue(host.until(() -> MyApplication.location != null && MyApplication.location != first, 10000));
		assertEquals("定位成功！", ShadowToast.getTextOfLatestToast());
		// The new fix's address is written back into the station field.
		assertEquals("北京市东城区东长安街", text(main, R.id.actv_address));
	}

	/** The title's map: the city's stations; a station's cars; a car's detail. A row's location icon shows its station. */
	@Test
	public void mapsShowStationsCarsAndOneCar() {
		AppHost host = new AppHost();
		MainActivity main = Steps.openList(host);
		ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		row(lv, 0).findViewById(R.id.iv_loc).performClick();
		DivideTimeCarMapActivity one = host.until(DivideTimeCarMapActivity.class, 10000);
		// A row's location icon opens the one-car map with the station's coordinates as double
		// extras, compared within 1e-9.
		assertEquals(39.909, one.getIntent().getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.461, one.getIntent().getDoubleExtra("longitude", 0), 1e-9);
		one.findViewById(R.id.tv_title_left).performClick();
		assertSame(main, host.until(MainActivity.class, 10000));

		main.findViewById(R.id.ibn_title_left).performClick();
		final MapActivity map = host.until(MapActivity.class, 10000);
		// Host time passes on the map before a station is tapped.
		host.run(1000);
		MapView mv = (MapView) map.findViewById(R.id.bmapView);
		// The station's coordinates are projected to screen pixels, and a lone ACTION_UP is sent 5
		// px above that point.
		Point p = mv.getMap().getProjection().toScreenLocation(new LatLng(39.909, 116.461));
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		final ViewPager vp = (ViewPager) map.findViewById(R.id.vp);
		// The pager of the station's cars fills asynchronously, so the wait needs both an adapter
		// and a child view.
		assertTrue(host.until(() -> vp.getAdapter() != null && vp.getChildCount() > 0, 10000));
		assertEquals("别克GL8", text(vp.getChildAt(0), R.id.tv_car_name));
		vp.getChildAt(0).findViewById(R.id.btn_to_car_detail).performClick();
		final CarDetailACtivity detail = host.until(CarDetailACtivity.class, 10000);
		assertTrue(host.until(() -> text(detail, R.id.tv_car_name).equals("别克GL8"), 10000));
	}
}
