package com.calrafen.weizuche.core;

import static com.calrafen.weizuche.TestSteps.register;
import static com.calrafen.weizuche.TestSteps.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.MemberProtocolActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.set.SetCenterActivity;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Jobs 6 and 7: the main tabs with their titles and login gate, the options menu, the member protocol. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * A new instance per test, so each test starts its own app.
	 */
	private final AppHost host = new AppHost();

	/** Home's proxy-drive tile → MainActivity with the radio group as the user taps it (logged out). */
	private MainActivity main() {
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		home.findViewById(R.id.rl_proxy_drive).performClick();
		MainActivity main = host.until(MainActivity.class, 5000);
		assertNotNull(main);
		return main;
	}

	@Test
	public void tabsSwitchFragmentsTitlesAndGateTheLogin() {
		MainActivity main = main();
		// The proxy-drive tab shows only a placeholder text, read from the first child of its
		// fragment's view.
		assertTab(main, R.id.rb_proxy_drive, MainActivity.PROXY_DRIVE, "代驾");
		assertEquals("代驾服务即将开通,敬请期待", ((TextView) ((ViewGroup) main.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.PROXY_DRIVE).getView()).getChildAt(0)).getText().toString());
		main.findViewById(R.id.rb_divide_time).performClick();
		// Running the looper 300 ms lets the fragment change take effect before visibility is
		// read.
		host.run(300);
		assertTab(main, R.id.rb_divide_time, MainActivity.DIVIDE_TIME, "微租车");
		assertFalse(main.getSupportFragmentManager().findFragmentByTag(MainActivity.PROXY_DRIVE).isVisible());

		main.findViewById(R.id.rb_order_manage).performClick();
		// Logged out, tapping the order tab leaves the previous radio checked and opens
		// LoginActivity instead.
		assertTrue(((RadioButton) main.findViewById(R.id.rb_divide_time)).isChecked());
		LoginActivity login = host.until(LoginActivity.class, 5000);
		assertNotNull(login);
		login.finish();
		// Finishing the login screen must bring back the same MainActivity, still on 微租车.
		assertEquals(main, host.until(MainActivity.class, 5000));
		assertTab(main, R.id.rb_divide_time, MainActivity.DIVIDE_TIME, "微租车");

		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("设置", menu.getItem(0).getTitle().toString());
		assertEquals("退出", menu.getItem(1).getTitle().toString());
		main.onOptionsItemSelected(menu.getItem(1)); // 退出
		// 退出 must finish MainActivity.
		assertTrue(main.isFinishing());
	}

	/** Logged out elsewhere while on the order tab: back on main, the tab before it shows, in the bar and the container. */
	@Test
	public void loggedOutElsewhereLeavesTheGatedTab() throws Exception {
		// The id the server gives the new user is kept to recognise the app's own login below.
		final String id = register(session(), "13500000004", "abc123").get("id").getAsString();
		// Stored before launch in the form the app reads a login; the wait below expects the app
		// to store this user's id under userId within 10 s.
		SPUtils.saveString(host.app, "user", "{\"phone\":\"13500000004\",\"pwd\":\"abc123\"}");
		SPUtils.saveBoolean(host.app, "isLogin", true);
		MainActivity main = main();
		assertTrue(host.until(new Callable<Boolean>() {
			public Boolean call() {
				return id.equals(SPUtils.getString(host.app, "userId", null));
			}
		}, 10000));
		// Only after that login may the order tab open in place.
		main.findViewById(R.id.rb_order_manage).performClick();
		host.run(300);
		assertTab(main, R.id.rb_order_manage, MainActivity.ORDER_MANAGE, "订单管理");

		// Clearing the login, then opening and finishing settings, pauses and resumes
		// MainActivity; on its return it must leave the gated tab for 代驾, the tab shown before it.
		UserUtils.cleanUser(host.app);
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.getItem(0));
		host.until(SetCenterActivity.class, 5000).finish();
		assertEquals(main, host.until(MainActivity.class, 5000));
		host.run(300);
		assertTab(main, R.id.rb_proxy_drive, MainActivity.PROXY_DRIVE, "代驾");
		// The order fragment must be hidden, not merely unchecked in the bar.
		assertFalse(main.getSupportFragmentManager().findFragmentByTag(MainActivity.ORDER_MANAGE).isVisible());
	}

	private void assertTab(MainActivity main, int radio, String tag, String title) {
		assertTrue(((RadioButton) main.findViewById(radio)).isChecked());
		Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
		// The null check sits inside assertTrue, so a missing fragment fails the assert instead of
		// throwing.
		assertTrue(shown != null && shown.isVisible());
		assertEquals(title, ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
	}

	/** Options menu 设置 → settings → 使用条款 → the member protocol of the default brand, from assets. */
	@Test
	public void settingsLeadToTheMemberProtocol() throws Exception {
		MainActivity main = main();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.getItem(0));
		SetCenterActivity settings = host.until(SetCenterActivity.class, 5000);
		assertNotNull(settings);
		// 使用条款 in settings opens the protocol screen.
		settings.findViewById(R.id.item_use_items).performClick();
		MemberProtocolActivity protocol = host.until(MemberProtocolActivity.class, 5000);
		assertNotNull(protocol);
		assertEquals("会员注册协议", ((TextView) protocol.findViewById(R.id.tv_title)).getText().toString());
		// The expected text is read from the same asset at test time, so the check follows
		// whatever protocol_wzc.txt holds.
		assertEquals(new String(protocol.getAssets().open("protocol_wzc.txt").readAllBytes(), StandardCharsets.UTF_8),
				((TextView) protocol.findViewById(R.id.tv_content)).getText().toString());
	}
}
