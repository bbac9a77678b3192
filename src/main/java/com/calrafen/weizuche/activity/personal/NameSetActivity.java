/*
 * Edits the member's name. The save button sends the trimmed text together with the stored userId
 * to the user-info update URL. handler shows a success message and finishes the screen once the
 * reply passes JsonUtil.valid.
 */
package com.calrafen.weizuche.activity.personal;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Description : 会员姓名
 * 
 */
public class NameSetActivity extends BaseActivity{
	private EditText et_name_value;
	private Button btn_save;
	
	@Override
	protected int initContentView() {
		return R.layout.activity_modify_name;
	}
	
	private void findView(){
		et_name_value = (EditText) f(R.id.et_name_value);
		btn_save = (Button) f(R.id.btn_save);
	}

	@Override
	public void initWidget() {
		findView();
		TitleManager.getInstance(this).showBack(R.string.hint_name2);
		
		btn_save.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			reqNet();
			break;
		default:
			break;
		}
	}

	/**
	 * Treats every message alike without looking at what; a null obj means no network, and a reply
	 * that fails JsonUtil.valid leaves the screen open with no message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.obj == null) {
				T.showShort(StrValues.ERR_NO_NET);
			} else if (JsonUtil.valid(msg.obj.toString())) {
				T.showShort("设置成功");
				AppManager.getAppManager().finishActivity();
			}
		};
	};

	public void reqNet() {
		Map<String, String> reqParams = new HashMap<String, String>();
		// Falls back to an empty userId instead of stopping, so the request is sent even when no
		// userId is stored.
		String userId = SPUtils.getString(getApplicationContext(), "userId", "");
		reqParams.put("userId", userId);
		reqParams.put("name", et_name_value.getText().toString().trim());
		new NetAsyncTask(this, handler).execute(UrlValues.URL_UPDATE_USER_INFO, reqParams);
	}
}
