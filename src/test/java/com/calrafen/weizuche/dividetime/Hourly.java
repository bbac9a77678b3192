package com.calrafen.weizuche.dividetime;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.simonvt.numberpicker.NumberPicker;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** What a user does on the hourly screens, as steps the tests share; and a user of the server made over HTTP. */
class Hourly {
	static final String PASSWORD = "pass1234";
	private static final String BASE = "http://127.0.0.1:" + AppHost.PORT + "/app";

	/** Fresh position, server time, city and filter (MyApplication is static across the tests of a JVM). */
	static void reset() {
		MyApplication.location = null;
		MyApplication.serverTime = null;
		MyApplication.setDefaultCurrentCity();
		MyApplication.ScreeningData.clearScreeningData();
		MainActivity.mainPage = MainSelect.SELF_DRIVE;
	}

	/** Launcher → home → 分时: the hourly list of the located city, with its cars loaded. */
	static MainActivity openList(AppHost host) {
		reset();
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		home.findViewById(R.id.rl_divide_time).performClick();
		MainActivity main = host.until(MainActivity.class, 10000);
		assertNotNull(main);
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		host.until(() -> MyApplication.location != null && lv.getAdapter() != null && carCount(lv) > 0, 10000);
		return main;
	}

	/** Rows that are cars (the list has a header and maybe a footer). */
	static int carCount(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The car row's view at car index i (laid out by the adapter as the list would). */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static void tapRow(ListView lv, int i) {
		int position = i + lv.getHeaderViewsCount();
		lv.performItemClick(row(lv, i), position, lv.getAdapter().getItemId(position));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** In the time dialog in front: sets the pickers (by id, value pairs) and presses 确定. */
	static void pick(AppHost host, int... idsAndValues) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < idsAndValues.length; i += 2) {
			((NumberPicker) dialog.findViewById(idsAndValues[i])).setValue(idsAndValues[i + 1]);
		}
		dialog.findViewById(R.id.layout_yes).performClick();
		host.run(300);
	}

	// ---- a user of the server, with its own session ----
	final String phone;
	private final String session;

	/** Registers phone and uploads both documents (the server approves pictures that decode). */
	Hourly(String phone) throws Exception {
		AppHost.server();
		this.phone = phone;
		session = post("/sys/getSession", null).getAsJsonObject("data").get("jsessionId").getAsString();
		post("/user/getValidateCode", session, "phone", phone, "type", "0");
		post("/user/register", session, "phone", phone, "password", PASSWORD, "validCode", AppHost.server().lastCode(phone));
		upload("1");
		upload("2");
	}

	/** Books an hourly car for the period (makes an unavailable window of that car). */
	void book(String carId, String stationId, String from, String to) throws Exception {
		post("/order/orderSubmit", session, "carId", carId, "pickStationId", stationId, "returnStationId", stationId,
				"payWay", "2", "itemIds", "", "orderSources", "3", "pickCarDate", from, "returnCarDate", to);
	}

	private void upload(String type) throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		String boundary = "----hourly" + type;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"picType\"\r\n\r\n" + type + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"doc.png\"\r\nContent-Type: image/png\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(png.toByteArray());
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		send("/user/center/picUpload", session, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	private static JsonObject post(String path, String session, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return send(path, session, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Sends a request; a reply that is not ic0001 fails the test. */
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
		JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		if (!"ic0001".equals(reply.getAsJsonObject("status").get("code").getAsString())) {
			throw new AssertionError("server refused " + path + ": " + reply);
		}
		return reply;
	}
}
