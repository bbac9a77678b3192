package com.calrafen.weizuche.selfdrive;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.view.calendar.KCalendar;

import net.simonvt.numberpicker.NumberPicker;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** What a user does on the self-drive screens, as steps the tests share. */
class Steps {

	/** Fresh filter and position state (MyApplication is static across the tests of a JVM). */
	static void reset() {
		MyApplication.location = null;
		MyApplication.setDefaultCurrentCity();
		MyApplication.setFilterData2Default();
		MyApplication.Screening_Self_Data.clearScreeningData();
	}

	/** Launcher → home → 自驾: the list of the located city, with its cars loaded. */
	static MainActivity openList(AppHost host) {
		reset();
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		home.findViewById(R.id.rl_self_dirve).performClick();
		MainActivity main = host.until(MainActivity.class, 10000);
		assertNotNull(main);
		final ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		host.until(() -> MyApplication.location != null && lv.getAdapter() != null && carCount(lv) > 0, 10000);
		return main;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Rows that are cars (the list has a header and a footer). */
	static int carCount(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The car row's view at car index i (laid out by the adapter as the list would). */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** In the calendar popup in front: pages to the day's month and taps the day. */
	static void tapDay(Calendar day) {
		cell(day).performClick();
	}

	/** The calendar popup's cell of the day (a day view and a mark), paged to. */
	static ViewGroup cell(Calendar day) {
		View content = popup().getContentView();
		KCalendar calendar = (KCalendar) content.findViewById(R.id.popupwindow_calendar);
		int month = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH) + 1;
		while (calendar.getCalendarYear() * 12 + calendar.getCalendarMonth() < month) {
			content.findViewById(R.id.popupwindow_calendar_next_month).performClick();
		}
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
		// child 0 is the week names, then six rows of seven days
		return (ViewGroup) ((ViewGroup) calendar.getChildAt(1 + cell / 7)).getChildAt(cell % 7);
	}

	/** In the time wheel in front: sets hour and minute and confirms. */
	static void pickTime(int hour, int minute) {
		View content = popup().getContentView();
		((NumberPicker) content.findViewById(R.id.hour)).setValue(hour);
		((NumberPicker) content.findViewById(R.id.minute)).setValue(minute);
		content.findViewById(R.id.btn_sure).performClick();
	}

	/** A day n days from today at 00:00. */
	static Calendar day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Registers phone (password "123456") with the server as another device would; returns that session's cookie. */
	static String register(String phone) throws Exception {
		AppHost.server();
		String cookie = post("/sys/getSession", null, "").getHeaderField("Set-Cookie").split(";")[0];
		read(post("/user/getValidateCode", cookie, "phone=" + phone + "&type=0"));
		String code = AppHost.server().lastCode(phone);
		read(post("/user/register", cookie, "phone=" + phone + "&password=123456&validCode=" + code));
		return cookie;
	}

	/**
	 * Uploads, in the registered session, a picture for the ID card (picType 1) and the driving licence (2), which the
	 * server approves because they decode as images.
	 */
	static void uploadDocuments(String cookie) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		for (String type : new String[] { "1", "2" }) {
			String b = "----sd";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"picType\"\r\n\r\n" + type + "\r\n--" + b
					+ "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"p.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(png.toByteArray());
			body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpURLConnection c = open("/user/center/picUpload", cookie, "multipart/form-data; boundary=" + b);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toByteArray());
			}
			read(c);
		}
	}

	private static HttpURLConnection open(String path, String cookie, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.PORT + "/app" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c;
	}

	private static HttpURLConnection post(String path, String cookie, String form) throws Exception {
		HttpURLConnection c = open(path, cookie, "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	/** The reply, which must be a success. */
	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (!reply.contains("ic0001")) {
				throw new AssertionError(reply);
			}
			return reply;
		}
	}
}
