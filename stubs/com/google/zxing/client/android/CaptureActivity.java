package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ZXing barcode scanner's CaptureActivity (a camera device), which is not
 * rebuilt: a plain screen that opens and is left with the back key. It scans nothing.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("扫描二维码(此处无相机)\n按返回键离开");
		setContentView(text);
	}
}
