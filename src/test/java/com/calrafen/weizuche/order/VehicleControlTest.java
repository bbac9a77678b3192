/*
 * Drives the vehicle control screen from payment through to returning the car, and checks how it
 * locks its buttons and how it treats a location fix. The first test pays from the balance, opens
 * control from the detail, sends two commands, opens the map and returns the car. The others start
 * VehicleControlActivity directly: one with an unpaid order to see the 10 s lock, and one built
 * only through create so the location listener can be fed a 0,0 fix by hand. ReflectionHelpers
 * reaches the fields locationClient, listeners and overlays, which the screens do not expose. icon
 * reads which drawable resource the open-door image was made from.
 */
package com.calrafen.weizuche.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.dividetime.FindCarActivity;
import com.calrafen.weizuche.activity.order.OrderDetailActivity;
import com.calrafen.weizuche.activity.order.PayActivity;
import com.calrafen.weizuche.activity.order.VehicleControlActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.model.VehicleControlModle;
import com.calrafen.weizuche.service.OrderCancelService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleControlTest {

	/**
	 * A booking paid from the balance leaves the background cancel list; its detail offers vehicle control,
	 * which opens the doors and whistles, finds the car on the map and returns it, landing on the order tab.
	 */
	@Test
	public void paidBookingIsControlledAndReturned() throws Exception {
		Orders user = new Orders("13100000031");
		// A credit of 10000 covers the order's needPay, so the balance payment below succeeds.
		AppHost.server().credit(user.phone, "10000");
		AppHost host = new AppHost();
		// The self-drive tab puts MainActivity on the stack, so the return-car step later has a
		// MainActivity to land on.
		user.login(host).findViewById(R.id.rl_self_dirve).performClick();
		host.until(MainActivity.class, 10000);
		JsonObject order = user.submit();
		String orderId = order.get("orderId").getAsString();
		PayActivity pay = Orders.payAfterSubmit(host, order);
		// An order that has been submitted but not paid waits in the background cancel list until
		// it is paid.
		assertTrue(OrderCancelService.cancelOrders.containsKey(orderId));

		pay.findViewById(R.id.tv_account_pay).performClick();
		assertTrue(host.until(() -> Orders.showing("余额支付"), 5000));
		Orders.press(host, Orders.YES);
		assertTrue(host.until(() -> Orders.showing("支付成功"), 5000));
		// A successful balance payment takes the order off the cancel list, so the background
		// service will no longer cancel it.
		assertFalse(OrderCancelService.cancelOrders.containsKey(orderId));
		// Pressing YES on the success dialog opens the order detail, where the control button
		// appears once the order has loaded as paid.
		Orders.press(host, Orders.YES);
		OrderDetailActivity detail = host.until(OrderDetailActivity.class, 5000);
		View control = detail.findViewById(R.id.btn_control);
		assertTrue(host.until(() -> control.getVisibility() == View.VISIBLE, 5000));

		control.performClick();
		VehicleControlActivity car = host.until(VehicleControlActivity.class, 5000);
		// two taps before the first tick locks the buttons: each action is sent and answered as itself
		car.findViewById(R.id.ll_open_door).performClick();
		car.findViewById(R.id.ll_whistle).performClick();
		assertTrue(host.until(() -> ShadowToast.showedToast("解锁成功") && ShadowToast.showedToast("鸣笛成功"), 5000));
		car.findViewById(R.id.ll_find_car).performClick();
		FindCarActivity find = host.until(FindCarActivity.class, 5000);
		// The car's latitude must be non-zero, and the user's own latitude must be 39.915; both
		// come from the VehicleControlModle passed as "mapCarDetail".
		VehicleControlModle found = (VehicleControlModle) find.getIntent().getSerializableExtra("mapCarDetail");
		assertNotEquals(0, found.getLatitude(), 1e-9);
		assertEquals(39.915, found.getMy_latitude(), 1e-9);
		// The map's private overlays list must hold exactly two entries after FindCarActivity
		// draws.
		List<?> markers = ReflectionHelpers.getField(((MapView) find.findViewById(R.id.bmapView)).getMap(), "overlays");
		assertEquals(2, markers.size());
		// Finishing the map must return to the same control screen, not a new one.
		find.finish();
		assertSame(car, host.until(VehicleControlActivity.class, 5000));

		// The return-car action asks first in a dialog titled "提示"; the 200 ms run lets that
		// dialog show.
		car.findViewById(R.id.ll_return_car).performClick();
		host.run(200);
		assertTrue(Orders.showing("提示"));
		Orders.press(host, Orders.YES);
		MainActivity main = host.until(MainActivity.class, 5000);
		assertTrue(ShadowToast.showedToast("还车成功,请到历史订单列表中查看"));
		// After the car is returned, the main page switches to the order tab and its radio button
		// is checked; on the server the order is now status "3".
		assertEquals(MainSelect.ORDER_MANAGE, MainActivity.mainPage);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_order_manage)).isChecked());
		assertEquals("3", user.detail(orderId).get("orderStatusCode").getAsString());
	}

	/** While a command is out, all controls are locked; a refused command keeps them locked until the 10 s end. */
	@Test
	public void controlsStayLockedUntilTheTimerEnds() throws Exception {
		Orders user = new Orders("13100000032");
		AppHost host = new AppHost();
		user.login(host);
		// The order is never paid, so each command is refused, which is the case that keeps the
		// lock until its timer ends.
		Intent intent = new Intent(host.app, VehicleControlActivity.class).putExtra("orderId", user.submit().get("orderId").getAsString());
		host.start(intent);
		VehicleControlActivity car = host.until(VehicleControlActivity.class, 5000);
		View whistle = car.findViewById(R.id.ll_whistle), open = car.findViewById(R.id.ll_open_door);
		whistle.performClick();
		assertTrue(host.until(() -> "订单未支付或已结束,不能控制车辆".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The open-door button is locked even though whistle was tapped: one command out locks all
		// the controls, and the icon switches to its clicked version.
		assertFalse(open.isClickable());
		assertEquals(R.drawable.control_open_door_clicked_icon, icon(car));
		// Idling 11 s goes past the 10 s lock, after which the button is clickable again and the
		// normal icon is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(open.isClickable());
		assertEquals(R.drawable.control_open_door_icon, icon(car));
	}

	/** A 0,0 fix is no fix: no success is told and no control is sent; leaving the screen stops the locating. */
	@Test
	public void zeroFixIsNoFixAndLocatingEndsWithTheScreen() {
		// Only create runs, so the test holds the screen before start and can feed the location
		// listener directly.
		ActivityController<VehicleControlActivity> controller = Robolectric.buildActivity(VehicleControlActivity.class).create();
		LocationClient client = ReflectionHelpers.getField(controller.get(), "locationClient");
		List<BDLocationListener> listeners = ReflectionHelpers.getField(client, "listeners");
		// A BDLocation built with latitude and longitude 0 through its two-double, two-string
		// constructor.
		listeners.get(0).onReceiveLocation(ReflectionHelpers.callConstructor(BDLocation.class, from(double.class, 0d),
				from(double.class, 0d), from(String.class, ""), from(String.class, "")));
		assertFalse(ShadowToast.showedToast("定位成功"));
		controller.get().findViewById(R.id.ll_open_door).performClick();
		// With no valid fix, a control tap gives this toast instead of sending a command.
		assertEquals("获取当前位置信息失败,正在重新定位,请在定位成功后重新操作", ShadowToast.getTextOfLatestToast());
		// Running the screen through pause, stop and destroy must leave the LocationClient
		// stopped.
		controller.pause().stop().destroy();
		assertFalse(client.isStarted());
	}

	/**
	 * Reads the resource id the open-door image's drawable was created from, which tells the
	 * locked icon from the normal one.
	 */
	private static int icon(VehicleControlActivity car) {
		return shadowOf(((ImageView) car.findViewById(R.id.control_open_door_image)).getDrawable()).getCreatedFromResId();
	}
}
