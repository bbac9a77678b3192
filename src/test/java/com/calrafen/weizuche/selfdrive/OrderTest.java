package com.calrafen.weizuche.selfdrive;

import static com.calrafen.weizuche.TestSteps.register;
import static com.calrafen.weizuche.TestSteps.row;
import static com.calrafen.weizuche.TestSteps.session;
import static com.calrafen.weizuche.TestSteps.text;
import static com.calrafen.weizuche.TestSteps.uploadDocuments;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.order.PayActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.personal.MyCouponActivity;
import com.calrafen.weizuche.activity.selfdrive.CarDetailACtivity;
import com.calrafen.weizuche.activity.selfdrive.SureOrderActivity;
import com.calrafen.weizuche.bean.OrderBean;
import com.calrafen.weizuche.bean.RentCarBean;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.tools.GsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The car detail and the order, with the document check, the coupon and the optional extras. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/** The message of the dialog in front. */
	private static String message() {
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void orderOneDayWithAnExtraAndACouponAfterTheDocumentCheck() throws Exception {
		String phone = "13700000001";
		String session = session();
		register(session, phone, "123456");
		AppHost host = new AppHost();
		MainActivity main = Steps.openList(host);
		ListView lv = (ListView) main.findViewById(R.id.lv_rent_car);
		RentCarBean car = (RentCarBean) lv.getItemAtPosition(1);
		lv.performItemClick(row(lv, 0), 1, 0);
		final CarDetailACtivity detail = host.until(CarDetailACtivity.class, 10000);
		assertTrue(host.until(() -> text(detail, R.id.tv_car_name).equals("别克GL8"), 10000));

		// the return before the pick-up: a message, and the row still answers
		detail.findViewById(R.id.rl_return_car_date).performClick();
		assertEquals("请选择取车时间", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.findViewById(R.id.rl_return_car_date).isClickable());

		detail.findViewById(R.id.rl_get_car_date).performClick();
		Steps.tapDay(Steps.day(41));
		Steps.pickTime(10, 0);
		detail.findViewById(R.id.rl_return_car_date).performClick();
		Steps.tapDay(Steps.day(42));
		final ListView prices = (ListView) detail.findViewById(R.id.lv4sv_price_items);
		assertTrue(host.until(() -> prices.getVisibility() == View.VISIBLE && prices.getChildCount() == 4, 10000));
		// 租金 380 + 押金 3000; 不计免赔 (25 a day) is optional
		assertEquals("3380.00元", text(detail, R.id.tv_amount));
		assertEquals("不计免赔:", text(prices.getChildAt(1), R.id.tv_name));
		prices.getChildAt(1).findViewById(R.id.cb_required).performClick();
		assertEquals("3405.00元", text(detail, R.id.tv_amount));

		detail.findViewById(R.id.btn_sure_order).performClick();
		final SureOrderActivity sure = host.until(SureOrderActivity.class, 10000);
		assertEquals("1天0小时", text(sure, R.id.tv_period));
		assertEquals(3, ((ListView) sure.findViewById(R.id.lv4sv)).getAdapter().getCount());
		assertEquals("3405.00元", text(sure, R.id.tv_online_amount_value));
		sure.findViewById(R.id.rb_shop_pay).performClick();
		assertEquals(View.VISIBLE, sure.findViewById(R.id.ll_shop_pay).getVisibility());

		// not logged in: the prompt leads to the login, which comes back here
		sure.findViewById(R.id.btn_pay).performClick();
		yes();
		LoginActivity login = host.until(LoginActivity.class, 10000);
		((TextView) login.findViewById(R.id.et_login_phone)).setText(phone);
		((TextView) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		assertSame(sure, host.until(SureOrderActivity.class, 10000));

		// documents not yet sent: the check stops the order
		sure.findViewById(R.id.btn_pay).performClick();
		assertTrue(host.until(() -> "您的驾照或者身份证资料不全,请上传!".equals(message()), 10000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertSame(sure, host.current);

		// the 自驾体验券 (满300减50) from the coupon list
		sure.findViewById(R.id.rl_use_coupon).performClick();
		MyCouponActivity coupons = host.until(MyCouponActivity.class, 10000);
		final ListView unused = (ListView) coupons.findViewById(R.id.listview4scroll_unuse);
		assertTrue(host.until(() -> unused.getAdapter() != null && unused.getAdapter().getCount() == 2, 10000));
		unused.performItemClick(null, 1, 1);
		assertSame(sure, host.until(SureOrderActivity.class, 10000));

		uploadDocuments(session);
		sure.findViewById(R.id.btn_pay).performClick();
		PayActivity pay = host.until(PayActivity.class, 10000);
		assertNotNull(pay);
		assertEquals("300.00", pay.getIntent().getStringExtra("dingjin"));
		OrderBean order = GsonUtils.parse2Bean(pay.getIntent().getStringExtra("order"), OrderBean.class);
		// 380 + 25 (the extra, sent in itemIds) + 3000 - 50 (the coupon); at the shop a tenth of the deposit now
		assertEquals("3355.00", order.orderAmount);
		assertEquals("300.00", order.needPay);

		// the car's calendar now marks the booked days
		Intent again = new Intent(host.app, CarDetailACtivity.class).putExtra("car", GsonUtils.getString(car));
		final CarDetailACtivity next = (CarDetailACtivity) host.start(again);
		assertTrue(host.until(() -> text(next, R.id.tv_car_name).equals("别克GL8"), 10000));
		next.findViewById(R.id.rl_get_car_date).performClick();
		ImageView mark = (ImageView) Steps.cell(Steps.day(41)).getChildAt(1);
		assertEquals(R.drawable.calendar_half_day_b, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Car detail when a request fails: the pick-up row answers again after the car did not load, and a price that
	 * the server refused for new times leaves none of the old times to order with.
	 */
	@Test
	public void failedRequestsLeaveTheRowAnsweringAndNoOldPrice() {
		AppHost host = new AppHost();
		Steps.reset();
		// c9 is an hourly car, which the server does not know by the day: its detail does not load
		String car = "{\"carId\":\"%s\",\"stationId\":\"s1\"}";
		Intent intent = new Intent(host.app, CarDetailACtivity.class).putExtra("car", String.format(car, "c9"));
		CarDetailACtivity unknown = (CarDetailACtivity) host.start(intent);
		host.run(1000);
		unknown.findViewById(R.id.rl_get_car_date).performClick();
		assertEquals("未获取到该车辆详情信息,请重新加载", ShadowToast.getTextOfLatestToast());
		assertTrue(unknown.findViewById(R.id.rl_get_car_date).isClickable());

		intent = new Intent(host.app, CarDetailACtivity.class).putExtra("car", String.format(car, "c1"));
		final CarDetailACtivity detail = (CarDetailACtivity) host.start(intent);
		assertTrue(host.until(() -> text(detail, R.id.tv_car_name).equals("大众朗逸"), 10000));
		detail.findViewById(R.id.rl_get_car_date).performClick();
		Steps.tapDay(Steps.day(51));
		Steps.pickTime(10, 0);
		detail.findViewById(R.id.rl_return_car_date).performClick();
		Steps.tapDay(Steps.day(52));
		assertTrue(host.until(() -> !text(detail, R.id.tv_amount).trim().isEmpty(), 10000));
		String priceUrl = UrlValues.URL_PRICE_DETAIL;
		UrlValues.URL_PRICE_DETAIL = UrlValues.BASE_URL + "/car/hr/priceDetail"; // refuses a car by the day
		try {
			detail.findViewById(R.id.rl_return_car_date).performClick();
			Steps.tapDay(Steps.day(53));
			host.run(1000);
		} finally {
			UrlValues.URL_PRICE_DETAIL = priceUrl;
		}
		detail.findViewById(R.id.btn_sure_order).performClick();
		assertEquals("获取租金价格信息失败,请重新获取", ShadowToast.getTextOfLatestToast());
	}

	/** The shop-pay amounts keep two decimals: a deposit item of 1234.56 gives 123.46 now. */
	@Test
	public void shopPayAmountsHaveTwoDecimals() {
		AppHost host = new AppHost();
		Intent intent = new Intent(host.app, SureOrderActivity.class);
		intent.putExtra("car", "{\"carName\":\"测试车\",\"stationId\":\"s1\",\"carId\":\"c1\"}");
		intent.putExtra("priceDetail", "{\"totalPrice\":\"1434.56\",\"priceItem\":["
				+ "{\"itemId\":\"ORDERRENT\",\"price\":\"200.00\",\"quantity\":\"1\",\"required\":\"1\"},"
				+ "{\"itemId\":\"ORDERDEPOSIT\",\"price\":\"1234.56\",\"quantity\":\"1\",\"required\":\"1\"}]}");
		SureOrderActivity sure = (SureOrderActivity) host.start(intent);
		assertEquals("123.46元", text(sure, R.id.tv_shop_front_money_value));
		assertEquals("1311.10元", text(sure, R.id.tv_shop_rent_money_value));
	}
}
