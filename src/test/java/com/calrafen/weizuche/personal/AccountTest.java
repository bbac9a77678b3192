/*
 * Robolectric tests that drive the app's account screens as a user would: log-in, three-step
 * registration, find password, and the background log-in. Each test builds its own AppHost, which
 * runs the app and waits on it, and uses its own phone number against the shared test server from
 * AppHost.server(). Steps go through the TestSteps and Personal helpers. Results are read back
 * from three places: the registration ViewPager's page index, the SharedPreferences keys isLogin,
 * user and userId, and what the server reports.
 */
package com.calrafen.weizuche.personal;

import static com.calrafen.weizuche.TestSteps.click;
import static com.calrafen.weizuche.TestSteps.home;
import static com.calrafen.weizuche.TestSteps.toast;
import static com.calrafen.weizuche.TestSteps.type;
import static com.calrafen.weizuche.personal.Personal.choose;
import static com.calrafen.weizuche.personal.Personal.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MemberProtocolActivity;
import com.calrafen.weizuche.activity.personal.FindPwdActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.personal.RegisterActivity;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.fragment.register.Step1Fragment;
import com.calrafen.weizuche.fragment.register.Step2Fragment;
import com.calrafen.weizuche.fragment.register.Step3Fragment;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.TakePhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Robolectric supplies the Android classes, so activities, fragments, toasts and started-activity
 * intents can all be inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)

public class AccountTest {

	/** The view of the registration page that a step fragment shows. */
	private static android.view.View page(RegisterActivity reg, Class<? extends Fragment> step) {
		// The registration pages are fragments inside the ViewPager, so a page's views are found
		// by looking up the fragment of that class.
		for (Fragment f : reg.getSupportFragmentManager().getFragments()) {
			if (step.isInstance(f)) {
				return f.getView();
			}
		}
		// Fails the test with the missing step's name when no such fragment is attached.
		throw new AssertionError(step.getSimpleName());
	}

	/**
	 * Log-in screen → 注册: phone, SMS code (with its countdown), password twice, protocol → registered and logged
	 * in; the ID card taken with the camera and the licence picked from the gallery, each chosen through the grey
	 * text and uploaded (跳过 and back move between the steps); 完成 → home. The server holds both pictures as passed.
	 */
	@Test
	public void registerInThreeSteps() throws Exception {
		AppHost host = new AppHost();
		HomeActivity home = home(host);
		click(home, R.id.rl_personal);
		click(host.until(LoginActivity.class, 5000), R.id.tv_title_right);
		RegisterActivity reg = host.until(RegisterActivity.class, 5000);
		ViewPager pager = reg.findViewById(R.id.viewpager_register);
		android.view.View step1 = page(reg, Step1Fragment.class);
		final String phone = "13900000001";
		type(reg, R.id.et_register_phone, phone);
		// The wall-clock time of the request, against which the countdown shown later is checked.
		long asked = System.currentTimeMillis();
		step1.findViewById(R.id.tv_get_valid_code).performClick();
		// Gives the SMS request time to reach the server so that lastCode has a code for this
		// phone.
		host.run(1500);
		String code = AppHost.server().lastCode(phone);
		assertNotNull(code);
		// 《会员注册协议》 for a while and back: the countdown goes on from when the code was asked for
		click(reg, R.id.tv_protocol);
		assertNotNull(host.until(MemberProtocolActivity.class, 5000));
		host.run(3000);
		Personal.back(host, RegisterActivity.class);
		host.run(2500);
		String shown = ((TextView) step1.findViewById(R.id.tv_get_valid_code)).getText().toString();
		// Expected seconds left are 60 minus the whole seconds since the request. For example,
		// after 7 s the expected value is 53; a shown "(54)" gives ahead 1 and passes. A countdown
		// that paused while the protocol screen was in front would show about 56, giving ahead 3,
		// and fail.
		long ahead = Long.parseLong(shown.replaceAll("\\D", "")) - (60 - (System.currentTimeMillis() - asked) / 1000);
		assertTrue(shown, shown.matches("\\(\\d+\\)") && ahead >= 0 && ahead <= 2);
		type(reg, R.id.et_register_pwd, Personal.PWD);
		type(reg, R.id.et_register_repwd, Personal.PWD);
		type(reg, R.id.et_register_valid_code, code);
		((CheckBox) step1.findViewById(R.id.cb_agree)).setChecked(true);
		step1.findViewById(R.id.btn_next_step).performClick();
		untilToast(host, "注册成功");
		// Page 1 is the ID card step, reached only after the server accepted the registration.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(SPUtils.getBoolean(reg, "isLogin", false));

		page(reg, Step2Fragment.class).findViewById(R.id.tv_get_pic).performClick();
		// Item 0 of the photo chooser is the camera; its request code 3023 differs from the
		// gallery's 3021.
		ShadowActivity.IntentForResult camera = choose(reg, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(3023, camera.requestCode);
		// The camera writes to the output file and returns no data, so the picture is put at that
		// path and the answer carries null.
		Personal.png(new File(TakePhotoUtil.getImgPathFromCamera()), 0x3366CC);
		Personal.answer(reg, camera, null);
		untilToast(host, "上传身份证成功, 请点击下一步继续");
		// 跳过 moves to page 2 and back returns to page 1. 下一步 then moves forward again because the
		// ID card is already uploaded.
		page(reg, Step2Fragment.class).findViewById(R.id.btn_jump_over).performClick();
		host.run(300);
		assertEquals(2, pager.getCurrentItem());
		reg.onBackPressed();
		host.run(300);
		assertEquals(1, pager.getCurrentItem());
		page(reg, Step2Fragment.class).findViewById(R.id.btn_next_step).performClick();
		host.run(300);
		assertEquals(2, pager.getCurrentItem());

		page(reg, Step3Fragment.class).findViewById(R.id.tv_show_pop).performClick();
		ShadowActivity.IntentForResult gallery = choose(reg, 1);
		assertEquals(3021, gallery.requestCode);
		File picked = Personal.png(new File(Environment.getExternalStorageDirectory(), "DCIM/licence.png"), 0x33AA66);
		// Unlike the camera, the gallery answer carries the picked file's URI as its data.
		Personal.answer(reg, gallery, new Intent().setData(Uri.fromFile(picked)));
		untilToast(host, "上传驾照照片成功");
		page(reg, Step3Fragment.class).findViewById(R.id.btn_finish).performClick();
		assertNotNull(host.until(HomeActivity.class, 5000));

		String info = Personal.userInfo();
		assertTrue(info, info.contains("\"idStatus\":\"1\"") && info.contains("\"driverStatus\":\"1\""));
		// The server keeps the ID card under /1/ and the licence under /2/.
		assertTrue(info, info.contains("/1/id_card.png") && info.contains("/2/driver_card.png"));
	}

	/** Log-in screen with a registered phone: 登录 stores the user (isLogin, user with phone and password, userId) and closes. */
	@Test
	public void logIn() throws Exception {
		Personal.register("13900000002");
		AppHost host = new AppHost();
		HomeActivity home = home(host);
		click(home, R.id.rl_personal);
		LoginActivity login = host.until(LoginActivity.class, 5000);
		type(login, R.id.et_login_phone, "13900000002");
		type(login, R.id.et_login_pwd, Personal.PWD);
		click(login, R.id.btn_login);
		untilToast(host, "登录成功");
		assertNotNull(host.until(HomeActivity.class, 5000));
		// A successful log-in finishes the log-in screen, so home is in front again.
		assertTrue(login.isFinishing());
		assertTrue(SPUtils.getBoolean(home, "isLogin", false));
		// The user is stored as JSON under "user", and its id is also stored separately under
		// "userId".
		User user = GsonUtils.parse2Bean(SPUtils.getString(home, "user", ""), User.class);
		assertEquals("13900000002", user.phone);
		assertEquals(Personal.PWD, user.pwd);
		assertEquals(user.id, SPUtils.getString(home, "userId", ""));
	}

	/** The log-in checks, first failure only, and the server's refusal of a wrong password, each shown to the user. */
	@Test
	public void logInChecksAndRefusal() throws Exception {
		Personal.register("13900000003");
		AppHost host = new AppHost();
		click(home(host), R.id.rl_personal);
		LoginActivity login = host.until(LoginActivity.class, 5000);
		// A 10-digit phone together with a too-short password: only the phone message is shown, so
		// checking stops at the first failure.
		type(login, R.id.et_login_phone, "1390000000");
		type(login, R.id.et_login_pwd, "abc");
		click(login, R.id.btn_login);
		assertEquals("请输入正确的手机号", toast());
		type(login, R.id.et_login_phone, "13900000003");
		click(login, R.id.btn_login);
		assertEquals("请输入6位以上数字或者字母组合成的密码", toast());
		// Six characters, but '!' is neither a digit nor a letter, so this is refused too.
		type(login, R.id.et_login_pwd, "abc12!");
		click(login, R.id.btn_login);
		assertEquals("请输入6位以上数字或者字母组合成的密码", toast());
		// A well-formed but wrong password reaches the server. Its refusal leaves the log-in
		// screen in front and stores no log-in.
		type(login, R.id.et_login_pwd, "abc999");
		click(login, R.id.btn_login);
		untilToast(host, "手机号或密码错误");
		assertEquals(login, host.current);
		assertFalse(SPUtils.getBoolean(login, "isLogin", false));
	}

	/**
	 * The first step's checks (phone, password rules and match, code, protocol), the server's refusal of a wrong code,
	 * and a failed reply that comes after the screen is left.
	 */
	@Test
	public void registerChecksAndRefusal() throws Exception {
		AppHost host = new AppHost();
		click(home(host), R.id.rl_personal);
		click(host.until(LoginActivity.class, 5000), R.id.tv_title_right);
		RegisterActivity reg = host.until(RegisterActivity.class, 5000);
		android.view.View step1 = page(reg, Step1Fragment.class);
		type(reg, R.id.et_register_phone, "23900000004");
		type(reg, R.id.et_register_pwd, "abc12");
		type(reg, R.id.et_register_repwd, "abc12");
		step1.findViewById(R.id.btn_next_step).performClick();
		// Unlike log-in, registration shows a toast for every failing check. The earlier ones are
		// found in the toast history, and the code message is the latest.
		assertTrue(ShadowToast.showedToast("请输入正确的手机号码"));
		assertTrue(ShadowToast.showedToast("输入的密码长度不足6位,请重新输入"));
		assertEquals("请输入验证码", toast());
		type(reg, R.id.et_register_phone, "13900000004");
		type(reg, R.id.et_register_pwd, Personal.PWD);
		type(reg, R.id.et_register_repwd, "abc124");
		type(reg, R.id.et_register_valid_code, "000000");
		step1.findViewById(R.id.btn_next_step).performClick();
		assertEquals("两次输入密码不一致,请重试", toast());
		// A password mismatch empties the repeat field.
		assertEquals("", ((TextView) reg.findViewById(R.id.et_register_repwd)).getText().toString());
		type(reg, R.id.et_register_pwd, Personal.PWD);
		type(reg, R.id.et_register_repwd, Personal.PWD);
		step1.findViewById(R.id.btn_next_step).performClick();
		assertEquals("您需要同意《会员注册协议》", toast());
		((CheckBox) step1.findViewById(R.id.cb_agree)).setChecked(true);
		step1.findViewById(R.id.btn_next_step).performClick();
		// The server refuses the code "000000", and the pager stays on page 0.
		untilToast(host, "验证码错误");
		assertEquals(0, ((ViewPager) reg.findViewById(R.id.viewpager_register)).getCurrentItem());
		// left before the reply comes, and the reply is a gateway's error: told, nothing fails
		Personal.gateway("/app/user/register", 502, null);
		try {
			synchronized (AppHost.server()) {
				step1.findViewById(R.id.btn_next_step).performClick();
				reg.onBackPressed();
				assertNotNull(host.until(HomeActivity.class, 5000));
			}
			// The error reply arrives after RegisterActivity is gone and is still reported as a
			// toast.
			untilToast(host, "网络响应错误");
		} finally {
			// Code 0 removes the gateway, so later requests to this path reach the server again.
			Personal.gateway("/app/user/register", 0, null);
		}
	}

	/** 忘记密码: phone, SMS code of the find-password kind, new password twice → the new password logs in. */
	@Test
	public void findPassword() throws Exception {
		Personal.register("13900000005");
		AppHost host = new AppHost();
		click(home(host), R.id.rl_personal);
		click(host.until(LoginActivity.class, 5000), R.id.tv_lost_pwd);
		FindPwdActivity find = host.until(FindPwdActivity.class, 5000);
		type(find, R.id.et_register_phone, "13900000005");
		click(find, R.id.tv_get_valid_code);
		// Waits for the find-password code request to reach the server before its code is read.
		host.run(1200);
		type(find, R.id.et_register_valid_code, AppHost.server().lastCode("13900000005"));
		type(find, R.id.et_register_pwd, "newpw88");
		type(find, R.id.et_register_repwd, "newpw88");
		click(find, R.id.btn_sure);
		// Success sends the user back to the log-in screen, where only the new password is then
		// used.
		untilToast(host, "找回密码成功,请重新登录");
		LoginActivity login = host.until(LoginActivity.class, 5000);
		type(login, R.id.et_login_phone, "13900000005");
		type(login, R.id.et_login_pwd, "newpw88");
		click(login, R.id.btn_login);
		untilToast(host, "登录成功");
	}

	/** The background log-in gets a page that is not JSON (a gateway's error): a refusal, the stored user is cleared. */
	@Test
	public void backgroundLoginReplyNotJson() throws Exception {
		final AppHost host = new AppHost();
		Personal.centre(host, "13900000006");
		// A 200 reply whose body is HTML, not JSON.
		Personal.gateway("/app/user/login", 200, "<html><body>502 Bad Gateway</body></html>");
		try {
			UserUtils.getSessionFromBackAndLogin();
			assertTrue(host.until(new Callable<Boolean>() {
				public Boolean call() {
					// The default true means a missing key does not end the wait; only a stored
					// false counts as cleared.
					return !SPUtils.getBoolean(host.app, "isLogin", true);
				}
			}, 10000));
		} finally {
			// Takes the gateway off the log-in path even when the wait fails.
			Personal.gateway("/app/user/login", 0, null);
		}
	}
}
