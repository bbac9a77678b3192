package com.calrafen.weizuche.personal;

import static com.calrafen.weizuche.TestSteps.click;
import static com.calrafen.weizuche.TestSteps.home;
import static com.calrafen.weizuche.TestSteps.post;
import static com.calrafen.weizuche.TestSteps.session;
import static com.calrafen.weizuche.TestSteps.toast;
import static com.calrafen.weizuche.TestSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.TestSteps;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** What the personal-area tests do as the user, and the server-side set-up they start from. */
final class Personal {
	static final String PWD = "abc123";

	private Personal() {
	}

	/** Runs the app until the latest toast says text. */
	static void untilToast(AppHost host, final String text) {
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		}, 8000);
		assertEquals(text, toast());
	}

	/**
	 * Logged out, from home or the main tabs (or the log-in screen they opened): 个人中心 → log-in screen → phone and
	 * password → 登录 → back where it started → 个人中心 again, now the tab.
	 */
	static MainActivity login(AppHost host, String phone, String pwd) {
		if (!(host.current instanceof LoginActivity)) {
			click(host.current, host.current instanceof MainActivity ? R.id.rb_personal_center : R.id.rl_personal);
		}
		LoginActivity login = host.until(LoginActivity.class, 5000);
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_pwd, pwd);
		click(login, R.id.btn_login);
		untilToast(host, "登录成功");
		host.run(300);
		click(host.current, host.current instanceof MainActivity ? R.id.rb_personal_center : R.id.rl_personal);
		MainActivity main = host.until(MainActivity.class, 5000);
		host.run(300);
		return main;
	}

	/** A user registered on the server, logged in through the app and on the 个人中心 tab. */
	static MainActivity centre(AppHost host, String phone) throws IOException {
		register(phone);
		home(host);
		return login(host, phone, PWD);
	}

	/** Leaves the screen in front with the back key and runs the app until the screen below is in front. */
	static <T extends Activity> T back(AppHost host, Class<T> below) {
		host.current.onBackPressed();
		T shown = host.until(below, 5000);
		assertNotNull(below.getSimpleName(), shown);
		return shown;
	}

	/** Clicks a view of the screen in front and runs the app until a screen of the class is in front. */
	static <T extends Activity> T open(AppHost host, int id, Class<T> cls) {
		click(host.current, id);
		T shown = host.until(cls, 5000);
		assertNotNull(cls.getSimpleName(), shown);
		host.run(200);
		return shown;
	}

	/** The user's detail as the server reports it to the app's session. */
	static String userInfo() throws IOException {
		return post("/user/center/userInfo", MyApplication.sessionid);
	}

	/** Picks an entry of the photo chooser (0 camera, 1 gallery) and returns the request the activity made. */
	static ShadowActivity.IntentForResult choose(Activity a, int item) {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("photo chooser", chooser);
		shadowOf(chooser).clickOnItem(item);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/**
	 * The device's media scanner, as far as Android itself calls it when an app of target SDK 19 hands the camera
	 * a file:// output: it gives the file a content URI.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Answers the request as the camera or gallery app would, with result and data. */
	static void answer(Activity a, ShadowActivity.IntentForResult request, Intent data) {
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
	}

	/** Writes the PNG to the file, as the camera or gallery app would. */
	static File png(File file, int rgb) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(TestSteps.png(rgb));
		out.close();
		return file;
	}

	/** Registers phone with PWD in a new session, which it returns (then the user's). */
	static String register(String phone) throws IOException {
		String session = session();
		TestSteps.register(session, phone, PWD);
		return session;
	}

	/**
	 * A gateway in front of the server answers path with the HTTP code and body (none if null), once the server is
	 * free; code 0 takes the gateway away.
	 */
	static void gateway(String path, final int code, final String body) {
		HttpServer http = ReflectionHelpers.getField(AppHost.server(), "http");
		if (code == 0) {
			http.removeContext(path);
			return;
		}
		http.createContext(path, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				synchronized (AppHost.server()) {
					byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
					ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
					ex.getResponseBody().write(bytes);
					ex.close();
				}
			}
		});
	}
}
