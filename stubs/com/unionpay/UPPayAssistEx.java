package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for UnionPay's UPPayAssistEx (billing), which no registry serves: starts the payment
 * plugin's activity (the stand-in com.unionpay.uppay.PayActivity) for a result, which answers
 * unpaid.
 */
public class UPPayAssistEx {
	static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivityClass);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
