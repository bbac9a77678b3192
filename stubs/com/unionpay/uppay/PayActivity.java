package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for UnionPay's payment plugin activity (billing), which no registry serves. It makes
 * no payment: it returns at once with the extra pay_result "cancel", so the order stays unpaid.
 * Only a test's own call to answerForTest("success") (or "fail") changes the answer.
 */
public class PayActivity extends Activity {
	private static volatile String payResultForTest = "cancel";

	/** For tests only: the pay_result to return ("success", "fail" or "cancel"). */
	public static void answerForTest(String payResult) {
		payResultForTest = payResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", payResultForTest));
		finish();
	}
}
