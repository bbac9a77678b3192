package com.calrafen.weizuche.order;

import static com.calrafen.weizuche.TestSteps.online;
import static com.calrafen.weizuche.TestSteps.text;
import static org.junit.Assert.*;


import com.alipay.android.app.sdk.AliPay;
import com.calrafen.weizuche.AppHost;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.order.OrderDetailActivity;
import com.calrafen.weizuche.activity.order.PayActivity;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.service.OrderCancelService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/** "继续租车" opens payment with the amount and the wallet from the server; an empty wallet can't pay. */
	@Test
	public void continueRentOpensPaymentAndShortBalanceIsTold() throws Exception {
		Orders user = new Orders("13100000021");
		JsonObject order = user.submit();
		AppHost host = new AppHost();
		OrderDetailActivity detail = OrderDetailTest.openDetail(host, user.openOrders(host));
		online(host, false);
		detail.findViewById(R.id.btn_continue_rent).performClick();
		PayActivity pay = host.until(PayActivity.class, 5000);
		assertEquals(order.get("needPay").getAsString() + "元", text(pay, R.id.tv_need_pay_amount));
		assertTrue(host.until(() -> ShadowToast.showedToast(StrValues.ERR_NO_NET), 5000));
		// the wallet did not load: a tap on account pay tells so and loads it again
		online(host, true);
		ShadowToast.reset();
		pay.findViewById(R.id.tv_account_pay).performClick();
		assertTrue(host.until(() -> ShadowToast.showedToast(StrValues.ERR_NO_NET), 5000));
		assertTrue(host.until(() -> "0.00元".equals(text(pay, R.id.tv_account_money)), 5000));

		pay.findViewById(R.id.tv_account_pay).performClick();
		assertTrue(host.until(() -> "账户余额不足,请选择其他支付方式".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(Orders.showing("余额支付"));
		assertEquals("0", user.detail(order.get("orderId").getAsString()).get("orderStatusCode").getAsString());
	}

	/**
	 * Alipay with the config's key: the stand-in answers unpaid (6001) and no success is shown; after a paid
	 * answer, a later unpaid one shows no success either.
	 */
	@Test
	public void alipayUnpaidAnswerShowsNoSuccess() throws Exception {
		Orders user = new Orders("13100000022");
		AppHost host = new AppHost();
		user.login(host);
		JsonObject order = user.submit();
		PayActivity pay = Orders.payAfterSubmit(host, order);
		pay.findViewById(R.id.tv_alipay_pay).performClick();
		assertTrue(host.until(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(Orders.showing("支付成功"));
		try {
			AliPay.answerPaidForTest(true);
			pay.findViewById(R.id.tv_alipay_pay).performClick();
			assertTrue(host.until(() -> Orders.showing("支付成功"), 5000));
			assertFalse(OrderCancelService.cancelOrders.containsKey(order.get("orderId").getAsString()));
			Orders.press(host, Orders.NO);
			AliPay.answerPaidForTest(false);
			ShadowToast.reset();
			pay.findViewById(R.id.tv_alipay_pay).performClick();
			assertTrue(host.until(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()), 5000));
			host.run(200);
			assertFalse(Orders.showing("支付成功"));
		} finally {
			AliPay.answerPaidForTest(false);
		}
	}

	/** UnionPay: the server's trade number starts the plugin stand-in, whose "cancel" the app reports. */
	@Test
	public void unionPayCancelledIsReported() throws Exception {
		Orders user = new Orders("13100000023");
		AppHost host = new AppHost();
		user.login(host);
		JsonObject order = user.submit();
		PayActivity pay = Orders.payAfterSubmit(host, order);
		pay.findViewById(R.id.tv_bankcard_pay).performClick();
		assertTrue(host.until(() -> Orders.showing("银联支付"), 5000));
		Orders.press(host, Orders.YES);
		assertTrue(host.until(() -> Orders.showing("支付结果通知"), 5000));
		assertEquals("您取消了支付", org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		assertFalse(user.detail(order.get("orderId").getAsString()).get("tn").getAsString().isEmpty());
		assertEquals("0", user.detail(order.get("orderId").getAsString()).get("orderStatusCode").getAsString());
	}

	/** The payment config gate: an order the server no longer takes payment for sends the user to log in. */
	@Test
	public void refusedPaymentConfigSendsToLogin() throws Exception {
		Orders user = new Orders("13100000024");
		AppHost host = new AppHost();
		user.login(host);
		JsonObject order = user.submit();
		PayActivity pay = Orders.payAfterSubmit(host, order);
		user.call("/order/cancleOrder", "orderId", order.get("orderId").getAsString());
		pay.findViewById(R.id.tv_account_pay).performClick();
		assertNotNull(host.until(LoginActivity.class, 5000));
		assertEquals("账户不存在，请注册.", ShadowToast.getTextOfLatestToast());
	}
}
