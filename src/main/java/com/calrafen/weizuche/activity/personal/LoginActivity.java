/*
 * Logs the user in with a phone number and password. initWidget registers this activity with
 * MyApplication and wires the title's register action to RegisterActivity, which replaces this
 * screen. It also wires the lost-password link and the login button. Every onResume deletes the
 * files in ROOT_DIR on external storage. Login validates the input and needs a session id,
 * otherwise it starts WzcService; with a session it posts the credentials. On a valid reply it
 * stores the login flag, the user JSON and the userId, and finishes.
 */
package com.calrafen.weizuche.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.service.WzcService;
import com.calrafen.weizuche.tools.FileUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {
	/**
	 * Result code RESULT_4_LOGIN is set only when the activity was opened with fromMain true.
	 */
	public static int REQUEST_4_LOGIN = 1028;
	public static int RESULT_4_LOGIN = 1021;
	private EditText et_login_phone;
	private EditText et_login_pwd;
	private Button btn_login;
	private TextView tv_lost_pwd;

	@Override
	protected int initContentView() {
		return R.layout.activity_login;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first display, so files in that directory are deleted
		// each time this screen comes to the front.
		File file = new File(Environment.getExternalStorageDirectory(), StrValues.ROOT_DIR);
		FileUtils.delFilesInDir(file.getAbsolutePath());
	}

	private void getView() {
		et_login_phone = f(R.id.et_login_phone);
		et_login_pwd = f(R.id.et_login_pwd);
		btn_login = f(R.id.btn_login);
		tv_lost_pwd = f(R.id.tv_lost_pwd);
	}

	@Override
	public void initWidget() {
		getView();
		MyApplication.setmLoginActivity(this);
		TitleManager.getInstance(this).showRightBar(R.string.login, R.string.register, new TitleCallback() {

			@Override
			public void handler(View view) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isBack2Self", true);
				bundle.putBoolean("canJump2Last", true);
				bundle.putInt("comefrom", 0);
				// The static is set before starting, so RegisterActivity reads page 0 when it
				// opens.
				RegisterActivity.initPager = 0;
				startActivityAndFinish(RegisterActivity.class, bundle);
			}
		});
		tv_lost_pwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		getBundle();
	}

	/**
	 * Read from the "fromMain" extra; it stays false when the intent carries no extras.
	 */
	private boolean fromMain = false;

	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromMain = bundle.getBoolean("fromMain");
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_lost_pwd:
			startActivity(FindPwdActivity.class);
			break;
		case R.id.btn_login:
			if (validInput()) {
				login();
			}
			break;
		default:
			break;
		}
	}

	private void startService() {
		Intent service = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("all_request", false);
		service.putExtra("come_in", bundle);
		service.setClass(getApplicationContext(), WzcService.class);
		startService(service);
	}

	/**
	 * Static fields, filled by validInput and read later by login and responseLogin, so they hold
	 * the last validated input shared across instances.
	 */
	private static String phone;
	private static String pwd;

	private void login() {
		// The flag is cleared before anything else, so a failed or pending attempt leaves the
		// stored state logged out until responseLogin sets it true.
		SPUtils.saveBoolean(getApplicationContext(), "isLogin", false);
		if (S.isEmpty(MyApplication.sessionid)) {
			T.showShort(getApplicationContext(), "服务器未连接,请稍后重试");
			// Starts WzcService with all_request false to obtain a session; the user then has to
			// tap login again.
			startService();
		} else {
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("phone", phone);
			reqParams.put("password", pwd);
			new NetAsyncTask(this, handler).execute(UrlValues.URL_LOGIN, reqParams);
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				/* 登录结果解析 */
				if (msg.obj != null) {
					responseLogin(msg.obj.toString());
				} else {
					T.showShort(getApplicationContext(), "网络无响应,请稍后重试");
				}
				break;
			default:
				break;
			}
		}
	};

	private void responseLogin(String json) {
		if (!S.isEmpty(json)) {
			L.i(this, json);
			if (JsonUtil.valid(json)) {
				T.showShort(getApplicationContext(), "登录成功");
				String data = JsonUtil.getOriginData(json);
				User user = GsonUtils.parse2Bean(data, User.class);
				// The typed phone and password are copied into the parsed user, so the JSON saved
				// under "user" carries them.
				user.pwd = pwd;
				user.phone = phone;
				SPUtils.saveBoolean(getApplicationContext(), "isLogin", true);
				SPUtils.saveString(getApplicationContext(), "user", GsonUtils.getString(user));
				SPUtils.saveString(getApplicationContext(), "userId", user.id);
				// Only when opened from the main screen does it select the personal centre page
				// and report RESULT_4_LOGIN to the caller.
				if (fromMain) {
					MainActivity.mainPage = MainSelect.PERSONAL_CENTER;
					setResult(RESULT_4_LOGIN);
				}
				AppManager.getAppManager().finishActivity();
			}
		}
	}

	private boolean validInput() {
		boolean isShow = false;
		int index = 0;
		phone = et_login_phone.getText().toString();
		pwd = et_login_pwd.getText().toString();
		// Only the first failure is toasted through isShow; the method returns true only when both
		// the phone and the password checks pass (index 2).
		if (S.isEmpty(phone) || !S.isMobileNumber(phone)) {
			if (!isShow) {
				isShow = true;
				T.showShort(getApplicationContext(), "请输入正确的手机号");
			}
		} else {
			index++;
		}
		if (!S.isPwd(pwd)) {
			if (!isShow) {
				isShow = true;
				T.showShort(getApplicationContext(), "请输入6位以上数字或者字母组合成的密码");
			}
		} else {
			index++;
		}
		return (index == 2);
	}
}
