/*
 * Feeds JsonUtil.valid hand-built status replies and checks both the boolean it returns and what
 * it sets going: a toast of the reply's msg, a WzcService start, changes to the stored login, a
 * new activity and the finishing of the current screen. The codes that act on a screen need one in
 * front, so screen() builds and resumes a HomeActivity before each of those replies. toast() idles
 * the main looper first, so any toast posted there is shown before its text is read.
 */
package com.calrafen.weizuche.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.bean.City;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.personal.RegisterActivity;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.service.WzcService;
import com.calrafen.weizuche.tools.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** JsonUtil: which replies pass, what the session and account codes set going, and list data as beans. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a status with the given code, msg and success string and an empty data object;
	 * reply("ic0001", "成功", "true") is the complete success that passes.
	 */
	private static String reply(String code, String msg, String success) {
		return "{\"status\":{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"success\":\"" + success + "\"},\"data\":{}}";
	}

	/** A screen in front, as AppManager knows it. */
	private HomeActivity screen() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private String toast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void onlyCompleteSuccessfulStatusPasses() {
		assertFalse(JsonUtil.valid(null));
		assertFalse(JsonUtil.valid(""));
		// Whitespace around the JSON is accepted.
		assertTrue(JsonUtil.valid("\n " + reply("ic0001", "成功", "true") + " \r\n"));
		assertFalse(JsonUtil.valid("{\"data\":{}}"));
		assertFalse(JsonUtil.valid("<html>502 Bad Gateway</html>"));
		// An empty msg fails even with ic0001 and success "true", so code, msg and success all
		// count.
		assertFalse(JsonUtil.valid(reply("ic0001", "", "true")));
		assertFalse(JsonUtil.valid(reply("ic0001", "失败", "false")));
		// ec00001 fails and toasts its msg.
		assertFalse(JsonUtil.valid(reply("ec00001", "手机号或密码错误", "false")));
		assertEquals("手机号或密码错误", toast());
		// ec00035 passes when success is "true" and still toasts its msg; the same code with
		// "false" fails.
		assertTrue(JsonUtil.valid(reply("ec00035", "您已预约该车", "true")));
		assertEquals("您已预约该车", toast());
		assertFalse(JsonUtil.valid(reply("ec00035", "预约失败", "false")));
	}

	@Test
	public void listDataHoldsTheBeansAskedFor() {
		List<City> cities = JsonUtil.getListData("{\"data\":[{\"cityName\":\"北京\",\"cityId\":\"1\"}]}", City.class);
		assertEquals("北京", cities.get(0).cityName);
	}

	@Test
	public void sessionAndAccountCodesActAndFail() {
		// ic0002 / ic0003: a new session and log-in in the background, without the device info
		screen();
		for (String code : new String[] { "ic0002", "ic0003" }) {
			assertFalse(JsonUtil.valid(reply(code, "未登录", "false")));
			// Each of ic0002 and ic0003 must start WzcService with a come_in bundle whose
			// all_request is false; the default true makes a missing key fail the check.
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(WzcService.class.getName(), service.getComponent().getClassName());
			assertFalse(service.getBundleExtra("come_in").getBoolean("all_request", true));
		}
		// ec00029: the session was closed: the stored login is cleared and the log-in screen replaces the current one
		SPUtils.saveBoolean(app, "isLogin", true);
		SPUtils.saveString(app, "user", "{\"phone\":\"13500000003\"}");
		HomeActivity home = screen();
		assertFalse(JsonUtil.valid(reply("ec00029", "会话已注销", "false")));
		// Read with default true, so only a stored false passes; user must be the empty string,
		// because the default null would not equal it.
		assertFalse(SPUtils.getBoolean(app, "isLogin", true));
		assertEquals("", SPUtils.getString(app, "user", null));
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// ec00025 / ec00027: documents missing: registration opens on its ID-card page
		home = screen();
		assertFalse(JsonUtil.valid(reply("ec00025", "请上传证件", "false")));
		// The static is set back to 0 so the value set here does not carry into other tests.
		assertEquals(1, RegisterActivity.initPager);
		RegisterActivity.initPager = 0;
		assertTrue(home.isFinishing());
		assertEquals(RegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// ec00030: blacklisted: the current screen closes
		home = screen();
		assertFalse(JsonUtil.valid(reply("ec00030", "黑名单用户", "false")));
		// ec00030 must finish the screen in front.
		assertTrue(home.isFinishing());
	}
}
