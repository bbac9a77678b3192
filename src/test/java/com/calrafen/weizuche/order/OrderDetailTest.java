/*
 * Checks the order detail screen against server state that the Orders helper sets up over HTTP
 * before the app is logged in and opened on the order tab. openDetail is the shared way in: it
 * taps the first row of lv_order and waits until the status line starts with "订单状态:", so every
 * assertion after it reads a loaded screen. The cases cover an unpaid order's fields and cancel
 * flow, a paid order's buttons, and a detail started with an empty "orderBean" JSON object.
 */
package com.calrafen.weizuche.order;

import static com.calrafen.weizuche.TestSteps.text;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.order.OrderDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/** An unpaid order's detail: its amounts, period and payment way, continue-rent and the cancel action shown. */
	@Test
	public void detailOfUnpaidOrderShowsItAndCancelsIt() throws Exception {
		// Each test registers a phone number that no other test here uses, so the first row of the
		// order tab is this test's own order.
		Orders user = new Orders("13100000011");
		JsonObject order = user.submit();
		AppHost host = new AppHost();
		OrderDetailActivity detail = openDetail(host, user.openOrders(host));
		assertEquals("订单状态:待支付", text(detail, R.id.tv_order_status));
		assertEquals(order.get("orderAmount").getAsString() + "元", text(detail, R.id.tv_amount));
		assertEquals(order.get("needPay").getAsString() + "元", text(detail, R.id.tv_need2pay_value));
		assertEquals("0.00元", text(detail, R.id.tv_paid_value));
		assertEquals("在线支付", text(detail, R.id.tv_pay_way_value));
		// The period text comes from the order that Orders.submit books, so changing the booked
		// dates in submitOrder changes this expected value.
		assertEquals("1天0小时", text(detail, R.id.tv_period_of_rent_value));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_continue_rent).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_control).getVisibility());
		TextView cancel = (TextView) detail.findViewById(R.id.tv_title_right);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals("取消订单", cancel.getText().toString());

		// The cancel action is the title's right text view, and it opens a confirm dialog titled
		// "取消订单"; the 200 ms run lets that dialog show before it is checked.
		cancel.performClick();
		host.run(200);
		assertTrue(Orders.showing("取消订单"));
		// Confirming sends the cancel, and the screen finishing is the sign that it went through;
		// the server then reports status "4", the same code the background cancel leads to.
		Orders.press(host, Orders.YES);
		assertTrue(host.until(() -> detail.isFinishing(), 5000));
		assertEquals("订单取消", ShadowToast.getTextOfLatestToast());
		assertEquals("4", user.detail(order.get("orderId").getAsString()).get("orderStatusCode").getAsString());
	}

	/** The buttons follow the status: a paid order offers vehicle control and neither continue-rent nor cancel. */
	@Test
	public void paidOrderOffersControlOnly() throws Exception {
		Orders user = new Orders("13100000012");
		JsonObject order = user.submit();
		// Crediting exactly needPay and paying the remainder over HTTP makes the order paid before
		// the app ever loads it.
		AppHost.server().credit(user.phone, order.get("needPay").getAsString());
		user.call("/payment/remaining/pay", "orderId", order.get("orderId").getAsString());
		AppHost host = new AppHost();
		OrderDetailActivity detail = openDetail(host, user.openOrders(host));
		assertEquals("订单状态:已支付", text(detail, R.id.tv_order_status));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_control).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_continue_rent).getVisibility());
		// Not visible covers both GONE and INVISIBLE, so either way of hiding the cancel action
		// passes.
		assertNotEquals(View.VISIBLE, detail.findViewById(R.id.tv_title_right).getVisibility());
	}

	/** Without an order the detail says so, offers no button to act on it, and a tap on the message closes it. */
	@Test
	public void detailWithoutOrderShowsErrorAndNoButtons() {
		AppHost host = new AppHost();
		// An "orderBean" of "{}" gives the screen an order with no fields, which leads to the
		// error text instead of order data.
		host.start(new Intent(host.app, OrderDetailActivity.class).putExtra("orderBean", "{}"));
		OrderDetailActivity detail = host.until(OrderDetailActivity.class, 5000);
		assertEquals("数据错误,点击后退", text(detail, R.id.tv_no_network));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_control).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_continue_rent).getVisibility());
		detail.findViewById(R.id.tv_no_network).performClick();
		assertTrue(host.until(() -> detail.isFinishing(), 2000));
	}

	/** Opens the first row of the order tab and waits for its detail to load. */
	static OrderDetailActivity openDetail(AppHost host, MainActivity main) {
		final ListView list = (ListView) main.findViewById(R.id.lv_order);
		assertTrue(host.until(() -> list.getCount() > 0, 5000));
		// The row view is built fresh from the adapter for position 0 and passed with id 0, as a
		// real tap on the first row would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		OrderDetailActivity detail = host.until(OrderDetailActivity.class, 5000);
		// Waiting for the prefix rather than a fixed status lets each caller assert its own status
		// afterwards.
		assertTrue(host.until(() -> text(detail, R.id.tv_order_status).startsWith("订单状态:"), 5000));
		return detail;
	}
}
