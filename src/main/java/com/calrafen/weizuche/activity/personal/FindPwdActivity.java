/*
 * Resets a forgotten password from a phone number, an SMS code and a new password entered twice.
 * Tapping the get-code label with a valid number requests a code of type "1" and starts a
 * CountDown thread. The thread posts ticks to handler, which greys the label and shows the seconds
 * left. The static threadSize, currentTimeMillis and secs outlive the activity instance, so
 * onResume can either continue or end a running countdown. Confirm validates all inputs, requires
 * a session id, then posts phone, password and code; a valid reply toasts and closes the screen.
 * Tapping a row layout moves focus to its field.
 */
package com.calrafen.weizuche.activity.personal;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.UserUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;

import java.util.HashMap;
import java.util.Map;

public class FindPwdActivity extends BaseActivity {

	private static final Object TAG = "FindPwdActivity";
	private EditText et_register_phone;
	private TextView tv_get_valid_code;
	private EditText et_register_valid_code;
	private EditText et_register_pwd;
	private EditText et_register_repwd;
	private Button btn_sure;
	private RelativeLayout rl_register_phone;
	private RelativeLayout rl_register_valid_code;
	private RelativeLayout rl_register_pwd;
	private RelativeLayout rl_register_repwd;
	private String phone;
	private String validCode;
	private String pwd;
	/**
	 * Gates the get-code label. It is false from the moment a code is requested until handler gets
	 * what 6 or 10, or onResume finds the countdown expired.
	 */
	private boolean canClickGetValidCode = true;
	/**
	 * Counts CountDown instances; each constructor call increments it. It is reset to 0 when the
	 * countdown ends, and a nonzero value means a countdown has been started.
	 */
	private static int threadSize = 0;
	/**
	 * Wall-clock start of the current countdown, or -1 when none is running.
	 */
	private static long currentTimeMillis = -1L;
	/**
	 * Seconds left, recomputed from currentTimeMillis on every tick rather than decremented.
	 */
	private static int secs = 0;
	/**
	 * Loop condition for CountDown. onPause clears it, so the thread exits after finishing its
	 * current sleep.
	 */
	boolean canRun = false;

	@Override
	protected int initContentView() {
		return R.layout.activity_lost_pwd_;
	}

	private void findView() {
		et_register_phone = f(R.id.et_register_phone);
		tv_get_valid_code = f(R.id.tv_get_valid_code);
		et_register_valid_code = f(R.id.et_register_valid_code);
		et_register_pwd = f(R.id.et_register_pwd);
		et_register_repwd = f(R.id.et_register_repwd);
		btn_sure = f(R.id.btn_sure);
		rl_register_phone = f(R.id.rl_register_phone);
		// Tapping the row around a field moves focus into that field (see widgetClick).
		rl_register_phone.setOnClickListener(this);
		rl_register_valid_code = f(R.id.rl_register_valid_code);
		rl_register_valid_code.setOnClickListener(this);
		rl_register_pwd = f(R.id.rl_register_pwd);
		rl_register_pwd.setOnClickListener(this);
		rl_register_repwd = f(R.id.rl_register_repwd);
		rl_register_repwd.setOnClickListener(this);
	}

	@Override
	public void initWidget() {
		findView();
		TitleManager.getInstance(this).showBack(R.string.lost_pwd);

		tv_get_valid_code.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			if (validInput()) {
				reqNet4GetBackPwd();
			}
			break;
		case R.id.rl_register_phone:
			et_register_phone.requestFocus();
			break;
		case R.id.rl_register_valid_code:
			et_register_valid_code.requestFocus();
			break;
		case R.id.rl_register_pwd:
			et_register_pwd.requestFocus();
			break;
		case R.id.rl_register_repwd:
			et_register_repwd.requestFocus();
			break;
		case R.id.tv_get_valid_code:
			phone = et_register_phone.getText().toString();
			if (S.isMobileNumber(phone)) {
				getValidCode(phone);
			} else {
				T.showShort(this, "请正确输入手机号码");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each passing check increments index, so true needs all three: a valid phone, a non-empty
	 * code, and a password pair that S.validPwd accepts and whose trimmed values match. Only the
	 * first failure is toasted through isShow. On a mismatch both password fields are cleared.
	 */
	private boolean validInput() {
		boolean isShow = false;
		int index = 0;
		phone = et_register_phone.getText().toString();
		if (!S.isMobileNumber(phone)) {
			if (!isShow) {
				isShow = true;
				T.showShort("请输入正确的手机号码");
			}
		} else {
			index++;
		}
		validCode = et_register_valid_code.getText().toString();
		if (S.isEmpty(validCode)) {
			if (!isShow) {
				isShow = true;
				T.showShort("请输入验证码");
			}
		} else {
			index++;
		}
		pwd = et_register_pwd.getText().toString();
		String rePwd = et_register_repwd.getText().toString();
		if (S.validPwd(pwd, rePwd)) {
			if (!pwd.trim().equals(rePwd.trim())) {
				if (!isShow) {
					T.showShort("两次输入密码不一致,请重试");
					et_register_pwd.setText("");
					et_register_repwd.setText("");
				}
			} else {
				index++;
			}
		}
		return (index==3);
	}

	private void reqNet4GetBackPwd() {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("phone", phone);
		// Without a session, a background session and login are started and the user has to tap
		// confirm again.
		if (S.isEmpty(MyApplication.sessionid)) {
			UserUtils.getSessionFromBackAndLogin();
			T.showShort("与服务器连接超时,请稍后重试");
		} else {
			reqParams.put("password", pwd);
			reqParams.put("validCode", validCode);
			// Tagged 1, so handler's case 1 handles the reply.
			new NetAsyncTask(getApplicationContext(), handler, 1).execute(UrlValues.URL_GETBACK_PWD, reqParams);
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				/* 网络返回结果 */
				if (msg.obj != null) {
					// The validity result is discarded here; the reply is only logged.
					JsonUtil.valid(msg.obj.toString());
					L.i(this, msg.obj.toString());
				} else {
					T.showShort("网络无访问");
					return;
				}
				break;
			}
			case 1:
				/* 找回密码返回结果 */
				if (msg.obj != null) {
					String json = msg.obj.toString();
					boolean valid = JsonUtil.valid(json);
					L.i(this, json);
					if (valid) {
						JsonUtil.getOriginData(json);
						T.showShort("找回密码成功,请重新登录");
						AppManager.getAppManager().finishActivity();
					}
				} else {
					T.showShort("网络无访问");
				}
				break;
			case 5:
				/* 更新倒计时显示 */
				canClickGetValidCode = false;
				tv_get_valid_code.setTextColor(getResources().getColor(R.color.color_grays));
				// With secs at 42 the label reads "(42)".
				tv_get_valid_code.setText("(" + secs + ")");
				break;
			case 6:
				/* 停止倒计时 */
				canClickGetValidCode = true;
				// Clearing threadSize lets the next getValidCode start a fresh CountDown thread.
				threadSize = 0;
				tv_get_valid_code.setTextColor(getResources().getColor(R.color.black));
				tv_get_valid_code.setText("获取验证码");

				currentTimeMillis = -1;
				break;
			case 10:
				/* 恢复获取验证码的点击 */
				canClickGetValidCode = true;
				tv_get_valid_code.setTextColor(getResources().getColor(R.color.black));
				break;
			default:
				break;
			}
		}
	};

	private void getValidCode(String phone) {
		if (canClickGetValidCode) {
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("phone", phone);
			reqParams.put("type", "1");
			new NetAsyncTask(this, handler).execute(UrlValues.URL_GET_VALIDE_CODE, reqParams);
			// Disabled at once, so repeated taps while the request is pending send no further
			// codes.
			canClickGetValidCode = false;
			tv_get_valid_code.setTextColor(getResources().getColor(R.color.color_gray));
			// Only one countdown is started per cycle. If threadSize is already nonzero, the code
			// is requested without starting a new timer.
			if (threadSize == 0) {
				currentTimeMillis = System.currentTimeMillis();
				canRun = true;
				secs = 60;
				new Thread(new CountDown()).start();
			} else {
				L.i(TAG, "已经启动过一次倒计时了secs");
			}
		}
	}

	@Override
	public void onPause() {
		// Stops the tick thread while hidden; the static fields keep the start time so onResume
		// can continue.
		canRun = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Elapsed whole seconds decide the outcome. If the countdown started 20 s ago, diff is 20
		// and a new thread continues at about 40. At 75 s, diff is 75, so the state is reset and
		// what 6 restores the label.
		if (threadSize > 0 && secs > 0 && currentTimeMillis > 0) {
			int diff = (int) ((System.currentTimeMillis() - currentTimeMillis) / 1000);
			if (diff < 60) {
				canClickGetValidCode = false;
				canRun = true;
				new Thread(new CountDown()).start();
			} else {
				threadSize = 0;
				currentTimeMillis = -1;
				canClickGetValidCode = true;
				canRun = false;
				secs = -1;
				handler.sendEmptyMessage(6);
			}
		}
	}

	/** 倒计时显示类 */
	public class CountDown implements Runnable {

		/**
		 * Each instance bumps the static counter, including those created in onResume.
		 */
		private CountDown() {
			threadSize++;
		}

		@Override
		public void run() {
			while (canRun && handler != null) {
				try {
					Thread.sleep(1000);
					// Derived from the wall clock, so pauses cause no drift. At 60 s elapsed secs
					// is 0 and still shown; at 61 s it is -1, which sends what 6 and ends the
					// loop.
					secs = 60 - (int) ((System.currentTimeMillis() - currentTimeMillis) / 1000);
					Message message = new Message();
					if (secs >= 0) {
						message.what = 5;
						handler.sendMessage(message);
					} else {
						message.what = 6;
						handler.sendMessage(message);
						canRun = false;
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
