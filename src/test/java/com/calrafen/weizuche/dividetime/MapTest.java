package com.calrafen.weizuche.dividetime;

import static com.calrafen.weizuche.dividetime.Hourly.*;
import static org.junit.Assert.*;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.DivideCarDetailActivity;
import com.calrafen.weizuche.activity.dividetime.DivideTimeMapActivity;
import com.calrafen.weizuche.activity.dividetime.StationsMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

/** The hourly map of the city's stations and cars; a station's return area. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void showsStationsAndCarsAndAStationsReturnArea() {
		AppHost host = new AppHost();
		MainActivity main = openList(host);
		main.findViewById(R.id.ibn_title_left).performClick();
		DivideTimeMapActivity map = host.until(DivideTimeMapActivity.class, 10000);
		final MapView view = (MapView) map.findViewById(R.id.bmapView);
		// the position, three stations and three cars
		assertTrue(host.until(() -> overlays(view.getMap()) == 7, 10000));

		// a car, drawn below its station's point, opens its detail
		LatLng guomao = new LatLng(39.909, 116.461);
		tap(view, guomao, 5);
		DivideCarDetailActivity detail = host.until(DivideCarDetailActivity.class, 10000);
		assertEquals("c9", detail.getIntent().getStringExtra("carId"));
		detail.findViewById(R.id.tv_title_left).performClick();
		assertSame(map, host.until(DivideTimeMapActivity.class, 10000));

		// the station, drawn above its point, shows its return area: one five-point polygon
		tap(view, guomao, -5);
		StationsMapActivity area = host.until(StationsMapActivity.class, 10000);
		assertEquals("s3", area.getIntent().getStringExtra("stationId"));
		final BaiduMap areaMap = ((MapView) area.findViewById(R.id.bmapView)).getMap();
		assertTrue(host.until(() -> overlays(areaMap) > 0, 10000));
		host.run(300);
		assertEquals(1, overlays(areaMap));

		// 西二旗站's round area, on a device that writes decimals with a comma
		area.findViewById(R.id.tv_title_left).performClick();
		assertSame(map, host.until(DivideTimeMapActivity.class, 10000));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			tap(view, new LatLng(40.053, 116.312), -5);
			StationsMapActivity round = host.until(StationsMapActivity.class, 10000);
			assertEquals("s1", round.getIntent().getStringExtra("stationId"));
			final BaiduMap roundMap = ((MapView) round.findViewById(R.id.bmapView)).getMap();
			assertTrue(host.until(() -> overlays(roundMap) > 0, 10000));
		} finally {
			Locale.setDefault(locale);
		}
	}

	private static int overlays(BaiduMap map) {
		return ((List<?>) ReflectionHelpers.getField(map, "overlays")).size();
	}

	/** A tap dy pixels below (or above, negative) the point. */
	private static void tap(MapView view, LatLng point, int dy) {
		Point p = view.getMap().getProjection().toScreenLocation(point);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y + dy, 0));
	}
}
