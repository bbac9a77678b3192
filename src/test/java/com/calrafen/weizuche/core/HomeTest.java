/*
 * Drives the home screen through AppHost, which launches the app and waits up to a time limit for
 * an activity of a given class to come to the front, and through the main looper's clock, which
 * the tests move forward with idleFor to time the banner and the Back window. The first test
 * checks the banner and all five tiles, finishing each screen a tile opens and waiting for home
 * again, so every click starts from home. The second builds a lone home screen and destroys it to
 * see its banner stop. The third presses Back twice on the main tabs, then on a newly launched
 * home.
 */
package com.calrafen.weizuche.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.HomeActivity;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 5: the home screen's banner, its five tiles (two behind the login) and the back-twice exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own AppHost and launches its
	 * own app.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void bannerAdvancesAndTilesOpenTheirTabs() {
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewpager_ad);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
		// Two dots mean two banner images; the asserts below expect page 100 to focus dot 0 and
		// page 101 to focus dot 1.
		assertEquals(2, dots.getChildCount());
		assertEquals(100, banner.getCurrentItem());
		assertDot(dots, 0);
		// Moving the clock 3000 ms must run exactly one banner step, from page 100 to 101.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(101, banner.getCurrentItem());
		assertDot(dots, 1);

		tile(home, R.id.rl_self_dirve, R.id.rb_self_drive);
		tile(home, R.id.rl_divide_time, R.id.rb_divide_time);
		tile(home, R.id.rl_proxy_drive, R.id.rb_proxy_drive);
		// In this fresh app nobody is logged in, so both gated tiles open LoginActivity; finishing
		// it must bring home back before the next tile is clicked.
		for (int gated : new int[] { R.id.rl_order_manage, R.id.rl_personal }) {
			home.findViewById(gated).performClick();
			LoginActivity login = host.until(LoginActivity.class, 5000);
			assertNotNull(login);
			login.finish();
			assertNotNull(host.until(HomeActivity.class, 5000));
		}
	}

	/** The focused dot is the one of the banner's image. */
	private static void assertDot(ViewGroup dots, int focused) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Reads the resource each dot's background was created from, which tells focused from
			// unfocused without comparing drawables.
			assertEquals(i == focused ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}

	/** The tile opens MainActivity on its tab; leaving it comes back home. */
	private void tile(HomeActivity home, int tile, int radio) {
		home.findViewById(tile).performClick();
		MainActivity main = host.until(MainActivity.class, 5000);
		assertNotNull(main);
		assertTrue(((RadioButton) main.findViewById(radio)).isChecked());
		main.finish();
		assertNotNull(host.until(HomeActivity.class, 5000));
	}

	/** A closed home screen stops its banner. */
	@Test
	public void closedHomeStopsItsBanner() {
		// Built directly rather than through AppHost, so the test alone drives the lifecycle down
		// to destroy.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		ViewPager banner = (ViewPager) home.get().findViewById(R.id.viewpager_ad);
		home.get().finish();
		home.pause().stop().destroy();
		// 6000 ms is two 3 s banner periods; the page still at 100 shows that no step ran after
		// destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals(100, banner.getCurrentItem());
	}

	/** One Back only warns (once more after the 3 s have passed); two within 3 s close every screen: on main, then on home. */
	@Test
	public void backTwiceWithinThreeSecondsExits() {
		host.launch();
		HomeActivity home = host.until(HomeActivity.class, 20000);
		home.findViewById(R.id.rl_proxy_drive).performClick();
		backTwice(host.until(MainActivity.class, 5000));
		// Two presses on MainActivity must also finish home, the screen under it.
		assertTrue(home.isFinishing());
		// A second launch gives a new home screen, since the first one is finishing.
		host.launch();
		backTwice(host.until(HomeActivity.class, 20000));
	}

	private static void backTwice(Activity screen) {
		ShadowToast.reset();
		screen.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// Letting the 3 s pass makes the next press only warn again; the press after it falls
		// inside the new window and finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
