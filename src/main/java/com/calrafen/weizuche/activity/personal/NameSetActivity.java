package com.calrafen.weizuche.activity.personal;

import android.view.View;
import android.widget.EditText;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;

/**
 * 
 * Description : 会员姓名
 * 
 */
public class NameSetActivity extends BaseActivity{
	private EditText et_name_value;
	
	@Override
	protected int initContentView() {
		return R.layout.activity_modify_name;
	}
	
	private void findView(){
		et_name_value = (EditText) f(R.id.et_name_value);
	}

	@Override
	public void initWidget() {
		findView();
		TitleManager.getInstance(this).showBack(R.string.hint_name2);
		
	}

	@Override
	public void widgetClick(View v) {
		
	}

}
