package com.calrafen.weizuche.core;

import static com.calrafen.weizuche.TestSteps.acceptUpdate;
import static com.calrafen.weizuche.TestSteps.online;
import static com.calrafen.weizuche.TestSteps.register;
import static com.calrafen.weizuche.TestSteps.session;
import static com.calrafen.weizuche.TestSteps.updateOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.GuideActivity;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.WelcomeActivity;
import com.calrafen.weizuche.tools.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Jobs 1–4: the start with the server, without network, with a stored login, and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final AppHost host = new AppHost();

	/** Launcher → WelcomeActivity → session, device info and version check with the server → HomeActivity. */
	@Test
	public void startReachesHome() {
		MyApplication.sessionid = null;
		host.launch();
		assertNotNull(host.until(HomeActivity.class, 20000));
		assertFalse(MyApplication.sessionid == null || MyApplication.sessionid.isEmpty());
	}

	/** A newer version on the server: the splash stays behind "版本升级" until 否, which goes on, on a first start to the guide. */
	@Test
	public void offeredUpdateDeclinedGoesOn() {
		String before = AppHost.server().latestVersion("2");
		try {
			host.launchAsIs();
			AlertDialog dialog = updateOffer(host);
			host.run(300);
			assertTrue(host.current instanceof WelcomeActivity);
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertNotNull(host.until(GuideActivity.class, 5000));
		} finally {
			AppHost.server().latestVersion(before);
		}
	}

	/** A newer version on the server: 是 downloads it and hands it to the installer. */
	@Test
	public void offeredUpdateAcceptedReachesInstaller() throws Exception {
		String before = AppHost.server().latestVersion("2");
		try {
			host.launch();
			acceptUpdate(host);
		} finally {
			AppHost.server().latestVersion(before);
		}
	}

	/** No network: the service's broadcast brings up the popup; 设置 goes home and opens the wireless settings, 取消 goes home. */
	@Test
	public void noNetworkPopupLeadsHome() {
		online(host, false);
		View set = popup().findViewById(R.id.setButton);
		set.performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(host.app).peekNextStartedActivity().getAction());
		assertNotNull(host.until(HomeActivity.class, 5000));

		popup().findViewById(R.id.negativeButton).performClick();
		assertNotNull(host.until(HomeActivity.class, 5000));
	}

	/** Launches and waits for the no-network popup of the splash; no screen follows by itself. */
	private View popup() {
		final PopupWindow before = shadowOf(host.app).getLatestPopupWindow();
		host.launch();
		assertTrue(host.until(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = shadowOf(host.app).getLatestPopupWindow();
				return p != null && p != before && p.isShowing();
			}
		}, 10000));
		host.run(300);
		assertTrue(host.current instanceof WelcomeActivity);
		View content = shadowOf(host.app).getLatestPopupWindow().getContentView();
		assertEquals("网络有问题,请设置..", ((TextView) content.findViewById(R.id.title)).getText().toString());
		return content;
	}

	/** The stored phone and password log in again in the background; then the login-gated tiles open their tabs. */
	@Test
	public void storedLoginIsRenewedAtStart() throws Exception {
		final String id = register(session(), "13500000001", "abc123").get("id").getAsString();
		storeUser("13500000001", "abc123");
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		assertTrue(host.until(new Callable<Boolean>() {
			public Boolean call() {
				return id.equals(SPUtils.getString(host.app, "userId", null));
			}
		}, 10000));
		assertTrue(SPUtils.getString(host.app, "user", "").contains("\"id\":\"" + id + "\""));
		assertTrue(SPUtils.getBoolean(host.app, "isLogin", false));

		home.findViewById(R.id.rl_order_manage).performClick();
		MainActivity main = host.until(MainActivity.class, 5000);
		assertNotNull(main);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_order_manage)).isChecked());
		assertEquals("订单管理", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		main.findViewById(R.id.rb_personal_center).performClick();
		host.run(300);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_personal_center)).isChecked());
		assertEquals("个人中心", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ibn_title_right).getVisibility());
	}

	/** The server refuses the stored login (tries again, then gives up): the stored user is cleared. */
	@Test
	public void refusedStoredLoginIsCleared() {
		storeUser("13500000002", "abc123"); // never registered
		host.launch();
		assertNotNull(host.until(HomeActivity.class, 20000));
		assertTrue(host.until(new Callable<Boolean>() {
			public Boolean call() {
				return !SPUtils.getBoolean(host.app, "isLogin", true);
			}
		}, 10000));
		assertEquals("", SPUtils.getString(host.app, "user", null));
	}

	/** First start: the guide (enter button only on its last page) before home; a later start goes straight home. */
	@Test
	public void firstStartShowsGuideOnce() {
		host.launchAsIs();
		GuideActivity guide = host.until(GuideActivity.class, 20000);
		assertNotNull(guide);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp);
		View enter = guide.findViewById(R.id.btn_enter);
		assertEquals(4, pager.getAdapter().getCount());
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			assertEquals(page == 3 ? View.VISIBLE : View.GONE, enter.getVisibility());
		}
		enter.performClick();
		assertNotNull(host.until(HomeActivity.class, 5000));
		assertTrue(SPUtils.getBoolean(host.app, "showed_guide", false));

		int before = host.started.size();
		host.launchAsIs();
		assertNotNull(host.until(HomeActivity.class, 20000));
		for (Activity a : host.started.subList(before, host.started.size())) {
			assertFalse(a instanceof GuideActivity);
		}
	}

	/** Stores phone and password as LoginActivity does after a log-in. */
	private void storeUser(String phone, String pwd) {
		SPUtils.saveString(host.app, "user", "{\"phone\":\"" + phone + "\",\"pwd\":\"" + pwd + "\"}");
		SPUtils.saveBoolean(host.app, "isLogin", true);
	}
}
