package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay quick-pay SDK's AliPay (billing), which no registry serves. No payment
 * is made: pay() answers "cancelled by the user" (resultStatus 6001), so an order stays unpaid.
 * Only a test's own call to answerPaidForTest(true) makes it answer paid (resultStatus 9000).
 */
public class AliPay {
	private static volatile boolean paidForTest = false;

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: whether pay() answers paid. */
	public static void answerPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Called on a worker thread with the signed order string; returns the SDK's answer. */
	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
