/*
 * Trade-success screen that only inflates activity_trade_success; it sets up no widgets and
 * ignores clicks.
 */
package com.calrafen.weizuche.activity.order;

import android.view.View;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;

public class TradeSuccessActivity extends BaseActivity {

	@Override
	protected int initContentView() {
		
		return R.layout.activity_trade_success;
	}

	@Override
	public void initWidget() {
		
		
	}

	@Override
	public void widgetClick(View v) {
		
		
	}

}
