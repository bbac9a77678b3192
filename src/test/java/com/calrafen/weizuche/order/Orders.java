package com.calrafen.weizuche.order;

import static com.calrafen.weizuche.TestSteps.click;
import static com.calrafen.weizuche.TestSteps.home;
import static com.calrafen.weizuche.TestSteps.ok;
import static com.calrafen.weizuche.TestSteps.post;
import static com.calrafen.weizuche.TestSteps.register;
import static com.calrafen.weizuche.TestSteps.session;
import static com.calrafen.weizuche.TestSteps.submitOrder;
import static com.calrafen.weizuche.TestSteps.type;
import static com.calrafen.weizuche.TestSteps.uploadDocuments;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.order.PayActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.service.OrderCancelService;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Test set-up for the order area: a user with approved documents and orders, made over HTTP with the user's
 * own session (the booking screens belong to other areas), and the app logged in as that user through its
 * log-in screen.
 */
class Orders {
	static final String PASSWORD = "pass1234";
	/** Days ahead of the next booking: each order gets its own two days of car c5, far from others' dates. */
	private static int nextDay = 600;

	final String phone;
	final String session;

	/** Registers phone and uploads both documents (the server approves pictures that decode). */
	Orders(String phone) throws Exception {
		this.phone = phone;
		session = session();
		register(session, phone, PASSWORD);
		uploadDocuments(session);
	}

	/** Submits an online-paid order of car c5 and returns its OrderBean JSON (the reply's data). */
	JsonObject submit() throws Exception {
		return submitOrder(session, nextDay += 2).getAsJsonObject("data");
	}

	/** The order as the server holds it now. */
	JsonObject detail(String orderId) throws Exception {
		return ok("/order/orderDetail", session, "orderId", orderId).getAsJsonObject("data");
	}

	String call(String path, String... kv) throws Exception {
		return post(path, session, kv);
	}

	/** Launches the app and logs in through the log-in screen that the order tile opens; returns home. */
	HomeActivity login(AppHost host) {
		MainActivity.mainPage = MainSelect.SELF_DRIVE;
		MainActivity.preMainPage = null;
		OrderCancelService.cancelOrders.clear();
		click(home(host), R.id.rl_order_manage);
		LoginActivity login = host.until(LoginActivity.class, 5000);
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_pwd, PASSWORD);
		click(login, R.id.btn_login);
		return host.until(HomeActivity.class, 10000);
	}

	/** Logs in and opens the order tab from home. */
	MainActivity openOrders(AppHost host) {
		login(host).findViewById(R.id.rl_order_manage).performClick();
		MainActivity main = host.until(MainActivity.class, 10000);
		assertNotNull(main);
		return main;
	}

	/** Opens the payment screen as the booking screens do right after a submit: the reply's data as "order". */
	static PayActivity payAfterSubmit(AppHost host, JsonObject order) {
		Intent intent = new Intent(host.app, PayActivity.class);
		intent.putExtra("order", order.toString());
		intent.putExtra("dingjin", order.get("needPay").getAsString());
		host.start(intent);
		return host.until(PayActivity.class, 5000);
	}

	/** Presses a button of the alert dialog in front and runs the app on. */
	static void press(AppHost host, int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		host.run(300);
	}

	static boolean showing(String title) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return dialog != null && dialog.isShowing()
				&& title.equals(org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
	}

	static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;
}
