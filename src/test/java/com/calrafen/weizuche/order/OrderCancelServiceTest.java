package com.calrafen.weizuche.order;

import static com.calrafen.weizuche.TestSteps.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.service.OrderCancelService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrderCancelServiceTest {

	/** A submitted order waits in the background service, which cancels it on the server once its time is up. */
	@Test
	public void unpaidBookingIsCancelledInTheBackground() throws Exception {
		Orders user = new Orders("13100000041");
		AppHost host = new AppHost();
		user.login(host);
		JsonObject order = user.submit();
		final String orderId = order.get("orderId").getAsString();
		Orders.payAfterSubmit(host, order);
		assertTrue(OrderCancelService.cancelOrders.containsKey(orderId));
		// the order was submitted longer ago than the deadline
		OrderCancelService.cancelOrders.put(orderId, System.currentTimeMillis() - OrderCancelService.DEADLINE - 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OrderCancelService.SLEEP_TIME));
		assertTrue(host.until(() -> !OrderCancelService.cancelOrders.containsKey(orderId), 5000));
		// one service, one loop: no second request for the order already cancelled
		host.run(1000);
		assertNotEquals("订单已支付或已结束,不能取消", toast());
		assertEquals("4", user.detail(orderId).get("orderStatusCode").getAsString());
	}

	/** With nothing left to cancel the service stops itself, and its loop ends with it. */
	@Test
	public void loopEndsWhenTheServiceStops() {
		OrderCancelService.cancelOrders.clear();
		ServiceController<OrderCancelService> controller = Robolectric.buildService(OrderCancelService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OrderCancelService.SLEEP_TIME));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		Handler handler = ReflectionHelpers.getField(controller.get(), "handler");
		assertFalse(handler.hasMessages(0));
	}
}
