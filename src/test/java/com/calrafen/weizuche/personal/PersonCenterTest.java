package com.calrafen.weizuche.personal;

import static com.calrafen.weizuche.TestSteps.click;
import static com.calrafen.weizuche.TestSteps.home;
import static com.calrafen.weizuche.TestSteps.png;
import static com.calrafen.weizuche.TestSteps.post;
import static com.calrafen.weizuche.TestSteps.session;
import static com.calrafen.weizuche.TestSteps.toast;
import static com.calrafen.weizuche.TestSteps.type;
import static com.calrafen.weizuche.TestSteps.upload;
import static com.calrafen.weizuche.personal.Personal.centre;
import static com.calrafen.weizuche.personal.Personal.choose;
import static com.calrafen.weizuche.personal.Personal.open;
import static com.calrafen.weizuche.personal.Personal.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.personal.AccountInfoActivity;
import com.calrafen.weizuche.activity.personal.EmergencyPersonSetActivity;
import com.calrafen.weizuche.activity.personal.ModifyPwdActivity;
import com.calrafen.weizuche.activity.personal.NameSetActivity;
import com.calrafen.weizuche.activity.personal.NewAddressActivity;
import com.calrafen.weizuche.activity.personal.PersonCenterActivity;
import com.calrafen.weizuche.activity.personal.RegisterActivity;
import com.calrafen.weizuche.activity.personal.Share2FriendsActivity;
import com.calrafen.weizuche.activity.set.SetCenterActivity;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.bean.UserDetail;
import com.calrafen.weizuche.fragment.main.PersonCenterFragment;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.TakePhotoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

	private static File head() {
		return new File(Environment.getExternalStorageDirectory(), "ywx/headPic.png");
	}

	/** The colour at the middle of the head picture shown. */
	private static int headColour(MainActivity main) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.iv_head)).getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xFFFFFF;
	}

	/** Runs the app until the head picture shows the colour. */
	private static void assertHead(AppHost host, final MainActivity main, final int rgb) {
		host.until(new Callable<Boolean>() {
			public Boolean call() {
				return headColour(main) == rgb;
			}
		}, 8000);
		assertEquals(Integer.toHexString(rgb), Integer.toHexString(headColour(main)));
	}

	/** A new process has no head picture loaded yet. */
	@Before
	public void freshProcess() {
		PersonCenterFragment.hasLoadHeadPic = false;
		PersonCenterFragment.userDetail = null;
	}

	/** Tapping the head picture, taking a photo: it is copied to ywx/headPic.png, shown and uploaded as the head picture. */
	@Test
	public void changeHeadPicture() throws Exception {
		AppHost host = new AppHost();
		MainActivity main = centre(host, "13900000011");
		click(main, R.id.iv_head);
		ShadowActivity.IntentForResult camera = choose(main, 0);
		assertEquals(3023, camera.requestCode);
		Personal.png(new File(TakePhotoUtil.getImgPathFromCamera()), 0x2266DD);
		Personal.answer(main, camera, null);
		untilToast(host, "上传用户头像成功.");
		assertTrue(head().exists());
		assertHead(host, main, 0x2266DD);
		assertTrue(Personal.userInfo(), Personal.userInfo().contains("\"headPic\":\"/upload/"));
	}

	/**
	 * 设置 → 退出登录 clears the stored user and takes a new session, back on the main tabs with no log-in screen;
	 * logging in as another user then shows that user's head picture, downloaded from the server.
	 */
	@Test
	public void logOutAndInAsAnother() throws Exception {
		upload(Personal.register("13900000012"), "3", png(0xCC3333));
		upload(Personal.register("13900000013"), "3", png(0x33CC33));
		AppHost host = new AppHost();
		home(host);
		MainActivity main = Personal.login(host, "13900000012", Personal.PWD);
		assertHead(host, main, 0xCC3333);
		assertTrue(head().exists());
		SetCenterActivity set = open(host, R.id.ibn_title_right, SetCenterActivity.class);
		String session = MyApplication.sessionid;
		click(set, R.id.btn_quit);
		host.run(1000);
		assertTrue(set.isFinishing());
		assertSame(main, host.current);
		assertFalse(SPUtils.getBoolean(set, "isLogin", true));
		assertEquals("", SPUtils.getString(set, "user", null));
		assertEquals("", SPUtils.getString(set, "userId", null));
		assertNotEquals(session, MyApplication.sessionid);
		assertTrue(Personal.userInfo().contains("ic0002"));
		main = Personal.login(host, "13900000013", Personal.PWD);
		assertHead(host, main, 0x33CC33);
	}

	/**
	 * 个人信息: phone and the two documents' status from userInfo; an incomplete ID card is uploaded again through
	 * the registration page and then shows as passed; the name saved on the name screen shows here and on the server.
	 */
	@Test
	public void personalInfo() throws Exception {
		AppHost host = new AppHost();
		centre(host, "13900000014");
		PersonCenterActivity info = open(host, R.id.item_person_info, PersonCenterActivity.class);
		host.run(500);
		assertEquals("139****0014", ((TextView) info.findViewById(R.id.tv_phone_num_value)).getText().toString());
		assertEquals("资料不全", ((TextView) info.findViewById(R.id.tv_info_idupload)).getText().toString());
		RegisterActivity reg = open(host, R.id.item_uploadidpic, RegisterActivity.class);
		reg.findViewById(R.id.ibn_upload).performClick();
		ShadowActivity.IntentForResult camera = choose(reg, 0);
		Personal.png(new File(TakePhotoUtil.getImgPathFromCamera()), 0x3366CC);
		Personal.answer(reg, camera, null);
		untilToast(host, "上传身份证成功, 请点击下一步继续");
		// the ID card page is the second one, and its 下一步 closes the screen once the picture is up
		((android.view.ViewGroup) reg.findViewById(R.id.viewpager_register)).getChildAt(1).findViewById(R.id.btn_next_step).performClick();
		info = host.until(PersonCenterActivity.class, 5000);
		host.run(500);
		assertEquals("审核通过", ((TextView) info.findViewById(R.id.tv_info_idupload)).getText().toString());
		assertFalse(info.findViewById(R.id.item_uploadidpic).isClickable());
		assertEquals("资料不全", ((TextView) info.findViewById(R.id.tv_info_drivecardupload)).getText().toString());
		NameSetActivity name = open(host, R.id.rl_name_set, NameSetActivity.class);
		type(name, R.id.et_name_value, "李四");
		click(name, R.id.btn_save);
		untilToast(host, "设置成功");
		info = host.until(PersonCenterActivity.class, 5000);
		host.run(500);
		assertEquals("李四", ((TextView) info.findViewById(R.id.tv_name_value)).getText().toString());
		assertTrue(Personal.userInfo(), Personal.userInfo().contains("\"name\":\"李四\""));
	}

	/**
	 * 修改密码: the checks, first failure only, and the server's refusal of a wrong current password, each shown; then
	 * the server takes the new password and the stored user gets it.
	 */
	@Test
	public void changePassword() throws Exception {
		AppHost host = new AppHost();
		centre(host, "13900000015");
		open(host, R.id.item_person_info, PersonCenterActivity.class);
		ModifyPwdActivity modify = open(host, R.id.item_modify_pwd, ModifyPwdActivity.class);
		String[][] cases = { { "abc12", "xyz789", "xyz789", "输入的密码长度不足6位,请重新输入" },
				{ "abc123", "xyz789", "xyz788", "两次输入的新密码不一致" },
				{ "abc123", "abc123", "abc123", "新密码和旧密码相同,请重新设置" },
				{ "abc123", "xyz_789", "xyz_789", "请输入数字或者字母组合成的新密码" },
				{ "abc124", "xyz789", "xyz789", "原密码错误" },
				{ "abc123", "xyz789", "xyz789", "修改密码成功!" } };
		for (String[] c : cases) {
			type(modify, R.id.et_current_pwd_value, c[0]);
			type(modify, R.id.et_new_pwd_value, c[1]);
			type(modify, R.id.et_repey_pwd_value, c[2]);
			click(modify, R.id.btn_save);
			untilToast(host, c[3]);
		}
		host.until(PersonCenterActivity.class, 5000);
		assertEquals("xyz789", GsonUtils.parse2Bean(SPUtils.getString(modify, "user", ""), User.class).pwd);
		assertTrue(post("/user/login", session(), "phone", "13900000015", "password", "xyz789").contains("ic0001"));
	}

	/** 紧急联系人: the phone is checked; name and phone are saved on the server and shown when the screen opens again. */
	@Test
	public void emergencyContact() throws Exception {
		AppHost host = new AppHost();
		centre(host, "13900000017");
		open(host, R.id.item_person_info, PersonCenterActivity.class);
		EmergencyPersonSetActivity set = open(host, R.id.item_emergency_set, EmergencyPersonSetActivity.class);
		type(set, R.id.et_emergency_name_value, "张三");
		type(set, R.id.et_emergency_phone_value, "1381234567");
		click(set, R.id.btn_save);
		assertEquals("手机号码输入有误,请检查后重新输入", toast());
		type(set, R.id.et_emergency_phone_value, "13812345678");
		click(set, R.id.btn_save);
		untilToast(host, "设置成功");
		host.until(PersonCenterActivity.class, 5000);
		set = open(host, R.id.item_emergency_set, EmergencyPersonSetActivity.class);
		host.run(500);
		assertEquals("张三", ((TextView) set.findViewById(R.id.et_emergency_name_value)).getText().toString());
		assertEquals("13812345678", ((TextView) set.findViewById(R.id.et_emergency_phone_value)).getText().toString());
	}

	/** 联系地址: a province from provinces.json and the detail are saved and shown when the screen opens again. */
	@Test
	public void contactAddress() throws Exception {
		AppHost host = new AppHost();
		centre(host, "13900000018");
		open(host, R.id.item_person_info, PersonCenterActivity.class);
		NewAddressActivity address = open(host, R.id.item_address, NewAddressActivity.class);
		Spinner provinces = address.findViewById(R.id.spinner_province_municipality);
		assertEquals(34, provinces.getCount());
		provinces.setSelection(11);
		host.run(200);
		type(address, R.id.et_detail_address_value, "文三路1号");
		click(address, R.id.btn_save);
		untilToast(host, "修改成功");
		// no city picker on the screen: the province's first city is saved, not "null"
		assertEquals("浙江省&杭州市&文三路1号", GsonUtils.parse2Bean(JsonUtil.getOriginData(Personal.userInfo()), UserDetail.class).address);
		host.until(PersonCenterActivity.class, 5000);
		address = open(host, R.id.item_address, NewAddressActivity.class);
		host.run(500);
		provinces = address.findViewById(R.id.spinner_province_municipality);
		assertEquals("浙江省", provinces.getSelectedItem());
		assertEquals("文三路1号", ((TextView) address.findViewById(R.id.et_detail_address_value)).getText().toString());
	}

	/** 账户信息: the balance credited on the server and the frozen amount. */
	@Test
	public void wallet() throws Exception {
		AppHost host = new AppHost();
		Personal.register("13900000019");
		AppHost.server().credit("13900000019", "88.50");
		home(host);
		Personal.login(host, "13900000019", Personal.PWD);
		AccountInfoActivity wallet = open(host, R.id.item_person_account, AccountInfoActivity.class);
		host.run(500);
		assertEquals("88.50元", ((TextView) wallet.findViewById(R.id.tv_account_money_value)).getText().toString());
		assertEquals("0.00元", ((TextView) wallet.findViewById(R.id.tv_frozen_money_value)).getText().toString());
	}

	/** 分享给朋友: a row hands the app's text to the share chooser. */
	@Test
	public void share() throws Exception {
		AppHost host = new AppHost();
		centre(host, "13900000020");
		Share2FriendsActivity share = open(host, R.id.item_person_newfriend, Share2FriendsActivity.class);
		click(share, R.id.rl_share_weixin_friends);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
	}
}
