/*
 * Static helpers act on the foreground activity returned by AppManager. They clear the saved login
 * data, restart WzcService to get a fresh session, open registration on a given page and log out
 * to the login screen. CancellationLogin chains these steps: clear the user, request a new
 * session, then open LoginActivity and finish the current activity.
 */
package com.calrafen.weizuche.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.activity.personal.RegisterActivity;
import com.calrafen.weizuche.fragment.main.PersonCenterFragment;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.tools.SPUtils;

/***
 * 统一公共方法
 * 
 */
public class UserUtils {
	
	/**
	 * Resets the saved login flags and strings, and also the static profile cache in
	 * PersonCenterFragment, so no previous user's details remain in memory.
	 */
	public static void cleanUser(Context context){
		SPUtils.saveBoolean(context, "isLogin", false);
		SPUtils.saveString(context, "user", "");
		SPUtils.saveString(context, "userId", "");
		SPUtils.saveString(context, "loginPhone", "");
		PersonCenterFragment.userDetail = null;
		PersonCenterFragment.hasLoadHeadPic = false;
	}
	
	/**
	 * 启动后台服务,重新获取SessionId，再重新登录
	 */
	public static void getSessionFromBackAndLogin() {
		Activity  ac = AppManager.getAppManager().currentActivity();
		if(ac != null){
			//重新获取SessionId
			Intent service = new Intent();
        	Bundle bundle = new Bundle();
        	// With all_request false, WzcService skips the device-info upload. The missing
        	// fromWelcom key reads as false, so the welcome screen is not called back.
        	bundle.putBoolean("all_request", false);
        	service.putExtra("come_in", bundle);
        	service.setClass(ac.getApplicationContext(), WzcService.class);
	        // Nothing is started when there is no current activity.
	        ac.startService(service);
		}
	}
	
	/*跳转上传身份证*/
	public static void goIdCard() {
		Activity  ac = AppManager.getAppManager().currentActivity();
		if(ac != null){
			Intent intent  = new Intent();
			// The page index is set in a static field before the activity starts, because it is
			// not passed through the intent.
			RegisterActivity.initPager = 1;
			intent.setClass(ac.getApplicationContext(), RegisterActivity.class);
			ac.startActivity(intent);
			ac.finish();
		}
	}

	/**订单取消, finish当前activity*/
	public static void orderCancle() {
		Activity  ac = AppManager.getAppManager().currentActivity();
		ac.finish();
	}

	/*----退出到登录界面---*/
	public static void CancellationLogin() {
		Activity  ac = AppManager.getAppManager().currentActivity();
		//会话已经过期，用户退出
		cleanUser(ac.getApplicationContext());
		//重新获取SessionId
		getSessionFromBackAndLogin();
		// The login screen is launched from the current activity before that activity is finished.
		ac.startActivity(new Intent(ac, LoginActivity.class));
		ac.finish();
	}


}
