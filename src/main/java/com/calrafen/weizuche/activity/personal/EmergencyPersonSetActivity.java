/*
 * Lets the user view and edit an emergency contact's name and phone number. On startup it reads
 * the stored userId and requests the user's details. The handler parses the reply into a
 * UserDetail, shares it with PersonCenterFragment and writes it into the two fields. Pressing save
 * validates both fields and posts them together with the userId; a valid reply shows a success
 * toast and closes the activity. If no userId is stored, the stored user is cleared and a re-login
 * toast is shown instead of sending a request.
 */
package com.calrafen.weizuche.activity.personal;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.UserDetail;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.fragment.main.PersonCenterFragment;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;

import java.util.HashMap;
import java.util.Map;

public class EmergencyPersonSetActivity extends BaseActivity {
	private EditText et_emergency_name_value;
	private EditText et_emergency_phone_value;
	private Button btn_save;

	@Override
	protected int initContentView() {
		return R.layout.activity_emergency_set;
	}

	private void findView() {
		et_emergency_name_value = f(R.id.et_emergency_name_value);
		et_emergency_phone_value = f(R.id.et_emergency_phone_value);
		btn_save = f(R.id.btn_save);
	}

	@Override
	public void initWidget() {
		findView();
		TitleManager.getInstance(this).showBack(R.string.emergency_set);

		btn_save.setOnClickListener(this);

		// The detail request is sent while the widgets are set up, so the fields stay empty until
		// the reply reaches handler and refreshView fills them.
		reqNet4UserDetail();
	}

	private void reqNet4UserDetail() {
		// The default is null, so a missing key takes the S.isEmpty branch below and clears the
		// stored user rather than sending a request.
		String userId = SPUtils.getString(getApplicationContext(), "userId", null);
		if (S.isEmpty(userId)) {
			UserUtils.cleanUser(getApplicationContext());
			T.showShort("请重新登录");
		} else {
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("userId", userId);
			// The extra argument 1 matches the case 1 branch of handler, which parses the user
			// detail; the save request in reqNet omits it and is handled under case 0.
			new NetAsyncTask(this, handler, 1).execute(UrlValues.URL_USER_INFO, reqParams);
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			if (validInput()) {
				reqNet();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: empty name, empty phone, then phone format. Only the first failure is
	 * toasted, and the method returns true only when all three pass.
	 */
	private boolean validInput() {
		boolean result = false;
		if (S.isEmpty(et_emergency_name_value.getText().toString())) {
			T.showShort("请输入联系人姓名");
		} else if (S.isEmpty(et_emergency_phone_value.getText().toString())) {
			T.showShort("请输入手机号码");
		} else if (!S.isMobileNumber(et_emergency_phone_value.getText().toString())) {
			T.showShort("手机号码输入有误,请检查后重新输入");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Created as a field initialiser on the thread that builds the activity, so handleMessage runs
	 * there and may touch the EditTexts directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A null payload means no response arrived; returning skips the break but leaves
				// the fields unchanged.
				if (msg.obj == null) {
					T.showShort(StrValues.ERR_NO_NET);
					return;
				}
				String json2 = msg.obj.toString();
				if (S.isEmpty(json2)) {
					T.showShort("网络连接错误,请稍后重试");
				} else {
					// A reply that JsonUtil.valid rejects gets no toast from this branch.
					if (JsonUtil.valid(json2)) {
						String data2 = JsonUtil.getOriginData(json2);
						if (data2 != null) {
							userDetail = GsonUtils.parse2Bean(data2, UserDetail.class);
							// Stores the parsed detail in the fragment's static field as well, so
							// the person centre can show the new values without fetching them
							// again.
							PersonCenterFragment.userDetail = userDetail;
							refreshView();
						}
					}
				}
				break;
			case 0:
				if (msg.obj == null) {
					T.showShort(StrValues.ERR_NO_NET);
					return;
				}
				String json = msg.obj.toString();
				if (S.isEmpty(json)) {
					T.showShort("网络连接错误,请稍后重试");
				} else {
					L.i(this, json);
					if (JsonUtil.valid(json)) {
						// Only a reply that passes JsonUtil.valid closes the screen; otherwise the
						// user stays on the form and can retry.
						T.showShort("设置成功");
						AppManager.getAppManager().finishActivity();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Holds the last parsed detail reply; it stays null until then, so refreshView does nothing
	 * before the first reply.
	 */
	private UserDetail userDetail;

	public void refreshView() {
		if (userDetail != null) {
			if (!S.isEmpty(userDetail.emergencyPerson)) {
				et_emergency_name_value.setText(userDetail.emergencyPerson);
			}else{
				// When the server has no value, a single space is written, so the field never
				// holds the previous text.
				et_emergency_name_value.setText(" ");
			}
			if (!S.isEmpty(userDetail.emergencyPhone)) {
				et_emergency_phone_value.setText(userDetail.emergencyPhone);
			}else{
				et_emergency_phone_value.setText(" ");
			}
		}
	}

	public void reqNet() {
		Map<String, String> reqParams = new HashMap<String, String>();
		// The default here is "" rather than null, so the update is posted even when no userId is
		// stored.
		String userId = SPUtils.getString(getApplicationContext(), "userId", "");
		reqParams.put("userId", userId);
		// Values are trimmed before sending, although validInput checked the untrimmed text.
		reqParams.put("emergencyPerson", et_emergency_name_value.getText().toString().trim());
		reqParams.put("emergencyPhone", et_emergency_phone_value.getText().toString().trim());
		new NetAsyncTask(this, handler).execute(UrlValues.URL_UPDATE_USER_INFO, reqParams);
	}
}
