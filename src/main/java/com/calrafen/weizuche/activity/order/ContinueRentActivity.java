/*
 * Continue-rental screen that inflates activity_continue_order and shows the title bar with a back
 * action and the continue-rent label; widgetClick receives clicks but does nothing with them.
 */
package com.calrafen.weizuche.activity.order;

import android.view.View;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;

public class ContinueRentActivity extends BaseActivity {

	@Override
	protected int initContentView() {
		
		return R.layout.activity_continue_order;
	}


	@Override
	public void initWidget() {

		TitleManager.getInstance(this).showBack(R.string.continue_rent);
		
	}


	@Override
	public void widgetClick(View v) {
		
		
	}
}
