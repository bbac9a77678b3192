/*
 * Vehicle-key screen with five image buttons: lock, unlock, horn, flash lights and return car.
 * initWidget looks the buttons up through findView and then registers the activity itself as their
 * click listener. widgetClick matches the clicked view's id and shows a short toast naming that
 * action.
 */
package com.calrafen.weizuche.activity.order;

import android.view.View;
import android.widget.ImageButton;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.tools.T;

public class ControlActivity extends BaseActivity {
	
	private ImageButton ibn_key_lock;
	private ImageButton ibn_key_unlock;
	private ImageButton ibn_key_horn;
	private ImageButton ibn_key_flash;
	private ImageButton ibn_key_return_car;

	@Override
	protected int initContentView() {
		return R.layout.activity_control;
	}
	
	private void findView(){
		ibn_key_lock = f(R.id.ibn_key_lock);
		ibn_key_unlock = f(R.id.ibn_key_unlock);
		ibn_key_horn = f(R.id.ibn_key_horn);
		ibn_key_flash = f(R.id.ibn_key_flash);
		ibn_key_return_car = f(R.id.ibn_key_return_car);
	}

	@Override
	public void initWidget() {
		// findView has to run first; otherwise the setOnClickListener calls below would hit null
		// fields.
		findView();

		TitleManager.getInstance(this).showBack(R.string.control);
		ibn_key_flash.setOnClickListener(this);
		ibn_key_lock.setOnClickListener(this);
		ibn_key_unlock.setOnClickListener(this);
		ibn_key_horn.setOnClickListener(this);
		ibn_key_return_car.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		
		// Ids other than the five buttons fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.ibn_key_lock:
			T.showShort(this, "锁门");
			break;
		case R.id.ibn_key_unlock:
			T.showShort(this, "解锁");
			break;
		case R.id.ibn_key_horn:
			T.showShort(this, "鸣笛");
			break;
		case R.id.ibn_key_flash:
			T.showShort(this, "闪灯");
			break;
		case R.id.ibn_key_return_car:
			T.showShort(this, "还车");
			break;
		
		default:
			break;
		}
		
	}
}
