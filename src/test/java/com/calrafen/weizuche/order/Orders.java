package com.calrafen.weizuche.order;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.order.PayActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.service.OrderCancelService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/**
 * Test set-up for the order area: a user with approved documents and orders, made over HTTP with the user's
 * own session (the booking screens belong to other areas), and the app logged in as that user through its
 * log-in screen.
 */
class Orders {
	static final String PASSWORD = "pass1234";
	private static final String BASE = "http://127.0.0.1:" + AppHost.PORT + "/app";
	/** Days ahead of the next booking: each order gets its own two days of car c5, far from others' dates. */
	private static int nextDay = 600;

	final String phone;
	final String session;

	/** Registers phone and uploads both documents (the server approves pictures that decode). */
	Orders(String phone) throws Exception {
		AppHost.server();
		this.phone = phone;
		session = post("/sys/getSession", null).getAsJsonObject("data").get("jsessionId").getAsString();
		ok(post("/user/getValidateCode", session, "phone", phone, "type", "0"));
		ok(post("/user/register", session, "phone", phone, "password", PASSWORD, "validCode",
				AppHost.server().lastCode(phone)));
		upload("1");
		upload("2");
	}

	/** Submits an online-paid order of car c5 and returns its OrderBean JSON (the reply's data). */
	JsonObject submit() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long day = 24L * 3600 * 1000, from = System.currentTimeMillis() + day * (nextDay += 2);
		return ok(post("/order/orderSubmit", session, "carId", "c5", "stationId", "s6", "payWay", "2", "itemIds", "",
				"pickCarDate", f.format(new Date(from)), "returnCarDate", f.format(new Date(from + day)))).getAsJsonObject("data");
	}

	/** The order as the server holds it now. */
	JsonObject detail(String orderId) throws Exception {
		return ok(post("/order/orderDetail", session, "orderId", orderId)).getAsJsonObject("data");
	}

	JsonObject call(String path, String... kv) throws Exception {
		return post(path, session, kv);
	}

	/** Launches the app and logs in through the log-in screen that the order tile opens; returns home. */
	HomeActivity login(AppHost host) {
		MainActivity.mainPage = MainSelect.SELF_DRIVE;
		MainActivity.preMainPage = null;
		OrderCancelService.cancelOrders.clear();
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		home.findViewById(R.id.rl_order_manage).performClick();
		LoginActivity login = host.until(LoginActivity.class, 5000);
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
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

	private void upload(String type) throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String boundary = "----orders" + type;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picType\"\r\n\r\n" + type + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"doc.png\"\r\nContent-Type: image/png\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(png.toByteArray());
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		ok(send("/user/center/picUpload", session, "multipart/form-data; boundary=" + boundary, body.toByteArray()));
	}

	private static JsonObject post(String path, String session, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return send(path, session, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject send(String path, String session, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		if (session != null) {
			c.setRequestProperty("Cookie", "JSESSIONID=" + session);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static JsonObject ok(JsonObject reply) {
		if (!"ic0001".equals(reply.getAsJsonObject("status").get("code").getAsString())) {
			throw new AssertionError("server refused: " + reply);
		}
		return reply;
	}
}
