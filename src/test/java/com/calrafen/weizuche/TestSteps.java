package com.calrafen.weizuche;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Steps the tests of every area share: calls to the server stand-in over HTTP as another client would make them
 * (a session, a registered user, pictures), and small reads and clicks on the screens. What one area alone does
 * stays with that area's tests.
 */
public final class TestSteps {
	private static final String BASE = "http://127.0.0.1:" + AppHost.PORT + "/app";

	private TestSteps() {
	}

	// ---- the server, over HTTP ----

	/** A new session; returns its id (the value of the JSESSIONID cookie). */
	public static String session() throws IOException {
		return ok("/sys/getSession", null).getAsJsonObject("data").get("jsessionId").getAsString();
	}

	/**
	 * Registers phone with password in the session (SMS code from the server stand-in, then register); the session
	 * is then the user's. Returns the user as the server replies it (UserBean: id, phone, ...).
	 */
	public static JsonObject register(String session, String phone, String password) throws IOException {
		ok("/user/getValidateCode", session, "phone", phone, "type", "0");
		return ok("/user/register", session, "phone", phone, "password", password, "validCode",
				AppHost.server().lastCode(phone)).getAsJsonObject("data");
	}

	/** Uploads an ID card (picType 1) and a driving licence (2) for the session's user: pictures that decode pass the check. */
	public static void uploadDocuments(String session) throws IOException {
		upload(session, "1", png(0x000000));
		upload(session, "2", png(0x000000));
	}

	/** Uploads a picture (picType 1 ID card, 2 driving licence, 3 head) for the session's user; it must be taken. */
	public static void upload(String session, String picType, byte[] png) throws IOException {
		String b = "----weizuche" + picType;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"picType\"\r\n\r\n" + picType + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"pic.png\"\r\nContent-Type: image/png\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(png);
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		String path = "/user/center/picUpload";
		succeeded(path, send(path, session, "multipart/form-data; boundary=" + b, body.toByteArray()));
	}

	/** Posts a form (name, value pairs) in the session (null: none); returns the reply as it is, success or not. */
	public static String post(String path, String session, String... kv) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		}
		return send(path, session, "application/x-www-form-urlencoded", form.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Posts a form as post does; the reply must be a success (status ic0001), else the test fails. Returns it as JSON. */
	public static JsonObject ok(String path, String session, String... kv) throws IOException {
		return succeeded(path, post(path, session, kv));
	}

	/**
	 * Submits an online-paid one-day order of car c5 at s6, the given days ahead, with any more parameters (a
	 * coupon); returns the reply.
	 */
	public static JsonObject submitOrder(String session, int daysAhead, String... more) throws IOException {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long day = 24L * 3600 * 1000, from = System.currentTimeMillis() + day * daysAhead;
		List<String> kv = new ArrayList<String>(Arrays.asList("carId", "c5", "stationId", "s6", "payWay", "2", "itemIds", "",
				"pickCarDate", f.format(new Date(from)), "returnCarDate", f.format(new Date(from + day))));
		kv.addAll(Arrays.asList(more));
		return ok("/order/orderSubmit", session, kv.toArray(new String[0]));
	}

	private static JsonObject succeeded(String path, String reply) {
		JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
		if (!"ic0001".equals(json.getAsJsonObject("status").get("code").getAsString())) {
			throw new AssertionError("server refused " + path + ": " + reply);
		}
		return json;
	}

	private static String send(String path, String session, String type, byte[] body) throws IOException {
		AppHost.server();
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
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A small PNG (64×48) of one colour. */
	public static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- the screens ----

	/** Launches the app and runs it to the home screen. */
	public static HomeActivity home(AppHost host) {
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		assertNotNull("home screen", home);
		return home;
	}

	/** Launcher → home → the tile (自驾, 分时): the main tabs, with the located city's cars loaded in the list. */
	public static MainActivity openList(AppHost host, int tile) {
		click(home(host), tile);
		MainActivity main = host.until(MainActivity.class, 10000);
		assertNotNull(main);
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		host.until(() -> MyApplication.location != null && lv.getAdapter() != null && carCount(lv) > 0, 10000);
		return main;
	}

	/** The server stand-in's city list, in the order that it sends it (a test may reorder it, and puts it back). */
	public static List<?> serverCities() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(AppHost.server(), "api"), "seed"), "cities");
	}

	/** Every network of the device connected or not, as the app's network check reads it. */
	public static void online(AppHost host, boolean connected) {
		for (NetworkInfo network : ((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	/** Rows of the list that are cars (the list has a header and maybe a footer). */
	public static int carCount(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The car row's view at car index i (laid out by the adapter as the list would). */
	public static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Whether the point lies on the part of the map that the view shows. */
	public static boolean onMap(MapView view, LatLng point) {
		Point p = view.getMap().getProjection().toScreenLocation(point);
		return p.x >= 0 && p.y >= 0 && p.x < view.getWidth() && p.y < view.getHeight();
	}

	/** The text of the latest toast. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- the version update ----

	/** Waits for the "版本升级" offer (the server offers a newer version) and returns it. */
	public static AlertDialog updateOffer(AppHost host) {
		assertTrue(host.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && "版本升级".equals(String.valueOf(shadowOf(d).getTitle()));
		}, 20000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 是 on the offer: the package downloads under the progress dialog and goes to the installer. */
	public static void acceptUpdate(AppHost host) throws IOException {
		int sent = host.outside.size();
		updateOffer(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.until(() -> {
			Dialog progress = ShadowDialog.getLatestDialog();
			return progress instanceof ProgressDialog && progress.isShowing();
		}, 5000));
		assertTrue(host.until(() -> host.outside.size() > sent, 20000));
		Intent install = host.outside.get(sent);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/weizuche.apk")), Files.readAllBytes(Paths.get(install.getData().getPath())));
	}
}
