/*
 * Robolectric tests that drive the personal centre's coupon, settings, update and feedback screens
 * through AppHost, moving between screens with the shared step helpers and checking views, toasts
 * and the test server's state. Each test builds its own AppHost and uses its own phone number.
 * offeredUpdateReachesInstaller changes the server's latest version and puts the old value back in
 * finally. feedback reads what the server received through reflection.
 */
package com.calrafen.weizuche.personal;

import static com.calrafen.weizuche.TestSteps.acceptUpdate;
import static com.calrafen.weizuche.TestSteps.click;
import static com.calrafen.weizuche.TestSteps.home;
import static com.calrafen.weizuche.TestSteps.ok;
import static com.calrafen.weizuche.TestSteps.submitOrder;
import static com.calrafen.weizuche.TestSteps.toast;
import static com.calrafen.weizuche.TestSteps.type;
import static com.calrafen.weizuche.TestSteps.uploadDocuments;
import static com.calrafen.weizuche.personal.Personal.back;
import static com.calrafen.weizuche.personal.Personal.centre;
import static com.calrafen.weizuche.personal.Personal.open;
import static com.calrafen.weizuche.personal.Personal.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.personal.MyCouponActivity;
import com.calrafen.weizuche.activity.set.AboutActivity;
import com.calrafen.weizuche.activity.set.ContactWayActivity;
import com.calrafen.weizuche.activity.set.OpinionActivity;
import com.calrafen.weizuche.activity.set.SetCenterActivity;
import com.calrafen.weizuche.activity.set.UserHelpActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * 我的优惠券, opened for a result as the order screen's coupon row opens it: the title's buttons turn to the used
	 * page and open the scanner.
	 */
	@Test
	public void coupons() throws Exception {
		AppHost host = new AppHost();
		MainActivity main = centre(host, "13900000030");
		main.startActivityForResult(new Intent(main, MyCouponActivity.class), 0);
		MyCouponActivity coupons = host.until(MyCouponActivity.class, 5000);
		// Half a second of host time passes before the pager is read and the title button is
		// pressed.
		host.run(500);
		ViewPager pager = coupons.findViewById(R.id.viewpager);
		// From the unused page (0), the title toggle turns the pager to the used page (1).
		click(coupons, R.id.ib_coupon);
		assertEquals(1, pager.getCurrentItem());
		// The title's right button opens the scanner, and back must land on the same coupon
		// screen, not a new one.
		open(host, R.id.ibn_title_right, CaptureActivity.class);
		back(host, MyCouponActivity.class);
		pager.setCurrentItem(0); // swiped back to the unused page: the toggle goes from the page shown
		// Two presses from page 0 must go 0 → 1 → 0, so the button toggles rather than always
		// turning to the used page.
		click(coupons, R.id.ib_coupon);
		assertEquals(1, pager.getCurrentItem());
		click(coupons, R.id.ib_coupon);
		assertEquals(0, pager.getCurrentItem());
	}

	/** 我的优惠券's used page lists the coupon that an order used. */
	@Test
	public void usedCoupons() throws Exception {
		String session = Personal.register("13900000034");
		uploadDocuments(session);
		// The coupon list is fetched with status "1" and the first entry's couponId is taken;
		// submitOrder then spends that coupon on an order, so the used page should hold exactly
		// one row.
		String couponId = ok("/user/center/couponList", session, "status", "1").getAsJsonArray("data").get(0)
				.getAsJsonObject().get("couponId").getAsString();
		submitOrder(session, 900, "couponId", couponId);
		AppHost host = new AppHost();
		home(host);
		MainActivity main = Personal.login(host, "13900000034", Personal.PWD);
		main.startActivity(new Intent(main, MyCouponActivity.class));
		MyCouponActivity coupons = host.until(MyCouponActivity.class, 5000);
		click(coupons, R.id.ib_coupon);
		// After the toggle to the used page, the run gives its list time to fill before the
		// adapter is counted.
		host.run(500);
		ListView list = coupons.findViewById(R.id.listview_coupon_used);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row from the adapter, so its labels can
		// be read without the list laying out children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新用户券", ((TextView) row.findViewById(R.id.tv_coupon_price)).getText().toString());
		assertEquals("已使用", ((TextView) row.findViewById(R.id.tv_is_used)).getText().toString());
	}

	/**
	 * 设置 from the personal tab: check for a new version (none), help, about (text from assets; tapping the
	 * logo twice clears the image caches) and contact.
	 */
	@Test
	public void settings() throws Exception {
		AppHost host = new AppHost();
		MainActivity main = centre(host, "13900000031");
		SetCenterActivity set = open(host, R.id.ibn_title_right, SetCenterActivity.class);
		assertEquals(View.VISIBLE, set.findViewById(R.id.btn_quit).getVisibility());
		click(set, R.id.item_check_version);
		// With the server's latest version unchanged, the check ends in the no-update toast that
		// untilToast waits for.
		untilToast(host, "您已经是最新版本，不需要更新！");
		UserHelpActivity help = open(host, R.id.item_user_help, UserHelpActivity.class);
		assertTrue(((TextView) help.findViewById(R.id.help_text1)).getText().toString().contains("微租车"));
		back(host, SetCenterActivity.class);
		AboutActivity about = open(host, R.id.item_about_weizuche, AboutActivity.class);
		assertTrue(((TextView) about.findViewById(R.id.tv_content)).getText().toString().startsWith("微租车\n"));
		File cached = new File(about.getCacheDir(), "imgcache/1");
		cached.getParentFile().mkdirs();
		// createNewFile returns true only when the file did not exist, so the later exists() check
		// proves the logo taps removed a file that was really there.
		assertTrue(cached.createNewFile());
		// The first tap only shows the easter-egg toast; the cache is cleared on the second.
		click(about, R.id.iv_logo);
		assertEquals("恭喜您发现彩蛋", toast());
		click(about, R.id.iv_logo);
		assertEquals("清除图片缓存成功", toast());
		assertFalse(cached.exists());
		back(host, SetCenterActivity.class);
		// The test ends once the contact screen opens; nothing on it is checked.
		open(host, R.id.item_contact_way, ContactWayActivity.class);
	}

	/** 检查新版本 with a newer version on the server: 是 downloads it and hands it to the installer. */
	@Test
	public void offeredUpdateReachesInstaller() throws Exception {
		AppHost host = new AppHost();
		centre(host, "13900000035");
		SetCenterActivity set = open(host, R.id.ibn_title_right, SetCenterActivity.class);
		// latestVersion returns the value it replaces. Setting "2" makes the check offer an
		// update, and finally restores the old value even if acceptUpdate fails, so later tests
		// meet the version from before.
		String before = AppHost.server().latestVersion("2");
		try {
			click(set, R.id.item_check_version);
			acceptUpdate(host);
		} finally {
			AppHost.server().latestVersion(before);
		}
	}

	/** 意见反馈: the ✓ in the title sends the written text to the server. */
	@Test
	public void feedback() throws Exception {
		AppHost host = new AppHost();
		centre(host, "13900000033");
		open(host, R.id.ibn_title_right, SetCenterActivity.class);
		OpinionActivity opinion = open(host, R.id.item_opinion, OpinionActivity.class);
		type(opinion, R.id.et_opinion, "希望增加更多网点");
		click(opinion, R.id.ibn_title_right);
		// The thanks toast comes first; the wait below then requires the screen to close back to
		// the settings centre.
		untilToast(host, "感谢您的意见和建议");
		host.until(SetCenterActivity.class, 5000);
		// Reads the server's private api object and then its feedback list by reflection. Each
		// entry maps field names to values, and the last entry is taken as the one this test just
		// sent.
		List<Map<String, String>> received = ReflectionHelpers.getField(ReflectionHelpers.getField(AppHost.server(), "api"), "feedback");
		assertEquals("希望增加更多网点", received.get(received.size() - 1).get("text"));
	}
}
