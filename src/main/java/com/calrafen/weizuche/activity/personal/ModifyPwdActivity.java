/*
 * Lets the signed-in user change their password. Tapping save runs validInput, which copies the
 * three text fields into currentPwd, newPwd and repeyNewPwd and checks them. If they pass, reqNet
 * posts userId, oldPwd and newPwd to the password URL. The reply comes back to handler, which on a
 * valid result rewrites pwd inside the "user" JSON kept by SPUtils and then finishes the screen.
 * The new password it writes comes from the newPwd field captured at validation time, so
 * validInput must run before reqNet and before the reply arrives.
 */
package com.calrafen.weizuche.activity.personal;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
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

/**
 * 
 * Description : 修改密码
 * 
 */
public class ModifyPwdActivity extends BaseActivity {
	private EditText et_current_pwd_value;
	private EditText et_new_pwd_value;
	private EditText et_repey_pwd_value;
	private Button btn_save;
	/**
	 * Filled by validInput on each save tap; handler later reads newPwd from here, so these fields
	 * hold the values that were actually sent.
	 */
	private String currentPwd;
	private String newPwd;
	private String repeyNewPwd;
	
	@Override
	protected int initContentView() {
		return R.layout.activity_modify_pwd;
	}

	private void findView() {
		et_current_pwd_value = (EditText) f(R.id.et_current_pwd_value);
		et_new_pwd_value = (EditText) f(R.id.et_new_pwd_value);
		et_repey_pwd_value = (EditText) f(R.id.et_repey_pwd_value);
		btn_save = (Button) f(R.id.btn_save);
	}

	@Override
	public void initWidget() {
		findView();
		TitleManager.getInstance(this).showBack(R.string.modify_pwd);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Nothing is sent unless every check passes; when validInput returns false it has
			// already shown the reason.
			if (validInput()) {
				reqNet();
			}
			break;
		}

	}

	/**
	 * 请求网络,修改密码
	 */
	private void reqNet() {
		String userId = SPUtils.getString(getApplicationContext(),
				"userId", null);
		// Without a stored userId the request cannot name an account, so UserUtils.cleanUser is
		// called, the user is asked to log in again, and no request is made.
		if(S.isEmpty(userId)){
			UserUtils.cleanUser(getApplicationContext());
			T.showShort("请重新登录,用户信息失效");
			return;
		}
		// With no session id, UserUtils.getSessionFromBackAndLogin is called and this tap is
		// dropped, so the user has to press save again later.
		if(S.isEmpty(MyApplication.sessionid)){
			UserUtils.getSessionFromBackAndLogin();
			T.showShort("链接超时,请稍后重试");
			return;
		}
		
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("userId", userId);
		reqParams.put("oldPwd", currentPwd);
		reqParams.put("newPwd", newPwd);
		L.i(this, "userId = "+userId);
		new NetAsyncTask(this, handler).execute(UrlValues.URL_UPDATE_PWD,
				reqParams);
	}

	/**
	 * 校验输入
	 */
	private boolean validInput() {
		boolean result = false;
		currentPwd = et_current_pwd_value.getText().toString();
		newPwd = et_new_pwd_value.getText().toString();
		repeyNewPwd = et_repey_pwd_value.getText().toString();

		String userStr = SPUtils.getString(getApplicationContext(),
				"user", null);
		User user = GsonUtils.parse2Bean(userStr, User.class);

		// Checks run in a fixed order and only the first failure is reported: empty fields first,
		// then the current password's rules, then that both new entries match and differ from the
		// old one, then the new password's rules. For example, a current password of "abc" stops
		// at the message about fewer than 6 characters before the new password is looked at.
		if (S.isEmpty(currentPwd)) {
			T.showShort("请输入密码");
		} else if (S.isEmpty(newPwd)) {
			T.showShort("请输入新密码");
		} else if (S.isEmpty(repeyNewPwd)) {
			T.showShort("请重复输入新密码");
		} else if (!S.mixLength(currentPwd)) {
			T.showShort("输入的密码长度不足6位,请重新输入");
		} else if (!S.maxLength(currentPwd)) {
			T.showShort("输入的密码长度超过20位,请重新输入");
		} else if (!S.isLetters(currentPwd)) {
			T.showShort("请输入数字或者字母组合成的密码");
		} else if (!newPwd.equals(repeyNewPwd)) {
			T.showShort("两次输入的新密码不一致");
		} else if (currentPwd.equals(newPwd)) {
			T.showShort("新密码和旧密码相同,请重新设置");
		} else if (!S.mixLength(newPwd)) {
			T.showShort("输入的新密码长度不足6位,请重新输入");
		} else if (!S.maxLength(newPwd)) {
			T.showShort("输入的新密码长度超过20位,请重新输入");
		} else if (!S.isLetters(newPwd)) {
			T.showShort("请输入数字或者字母组合成的新密码");
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 处理修改密码后的业务
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null){
				return;
			}
			
			switch (msg.what) {
			case 0:
				// A null obj is treated as no network and shows ERR_NO_NET.
				if (msg.obj != null) {
					String json = msg.obj.toString();
					if(JsonUtil.valid(json)){
						// 修改密码成功后,需要将新密码设置到手机本地
						T.showShort("修改密码成功!");
						String userStr = SPUtils.getString(getApplicationContext(), "user", null);
						// At this point the reply has passed JsonUtil.valid; if no user JSON is
						// stored, the handler throws a RuntimeException instead of saving.
						if(S.isEmpty(userStr)){
							throw new RuntimeException("没有登录");
						}
						User user = GsonUtils.parse2Bean(userStr, User.class);
						// Only pwd changes; the rest of the stored user is written back as parsed,
						// so the locally kept password matches what was just sent.
						user.pwd = newPwd;
						String newUserStr = GsonUtils.getString(user);
						SPUtils.saveString(getApplicationContext(), "user", newUserStr);
						
						AppManager.getAppManager().finishActivity();
					}
				}else{
					T.showShort(StrValues.ERR_NO_NET);
				}
				break;
			}
		}
	};

}
