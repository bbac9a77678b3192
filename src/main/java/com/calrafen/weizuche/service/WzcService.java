/*
 * An IntentService fetches a server session id, optionally uploads device info and logs the saved
 * user back in, all on its worker thread. onHandleIntent reads the "come_in" bundle and first
 * calls getSessionId. That call stores MyApplication.sessionid and, when the start came from the
 * welcome screen, tells WelcomeActivity to check for updates or to move on. It then calls
 * uploadDeviceInfo if all_request is set, and backgroundLogin if the saved isLogin flag is true.
 * The network methods check connectivity first, make blocking CustomerHttpClient.post calls and
 * judge replies with valid().
 */
package com.calrafen.weizuche.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.activity.WelcomeActivity;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.net.CustomerHttpClient;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetUtils;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.ScreenUtils;
import com.calrafen.weizuche.tools.T;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台service：获取SessionId、上传设备信息并自动登录
 */
public class WzcService extends IntentService {
	
	/**
	 * Android creates services through the no-argument constructor, which also names the worker
	 * thread.
	 */
	public WzcService() {
		super("com.calrafen.weizuche.service.WzcService");
	}
	
	public WzcService(String name) {
		super(name);
	}
	
	/**
	 * 是否来自欢迎界面
	 */
	private boolean fromWelcom = false;
	private WelcomeActivity wa;

	private OnGetSessionIdListener onGetSessionIdListener;
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent without the "come_in" bundle does nothing at all.
		Bundle  bundle = intent.getBundleExtra("come_in");
		if(null != bundle){
			fromWelcom = bundle.getBoolean("fromWelcom");
			// This must run before backgroundLogin, which returns early while sessionid is empty.
			getSessionId();
			boolean all_request = bundle.getBoolean("all_request");
			if(all_request){
				uploadDeviceInfo();
			}
			boolean isLogin = SPUtils.getBoolean(getApplicationContext(), "isLogin", false);
			Log.e("ServiceIsLogin",isLogin+"");
			if (isLogin) {
				backgroundLogin();
			}
		}
	}

	/**
	 * Clears the same saved keys as UserUtils.cleanUser, except loginPhone, and leaves the
	 * in-memory profile cache alone.
	 */
	private void cleanUser(){
		SPUtils.saveBoolean(getApplicationContext(), "isLogin", false);
		SPUtils.saveString(getApplicationContext(), "user", "");
		SPUtils.saveString(getApplicationContext(), "userId", "");

	}

	/**
	 * Counts consecutive failed login replies across the recursive retries in backgroundLogin.
	 */
	private int loginFailCount = 0;
	/**
	 * 后台自动登录，保存用户登录状态信息到服务器
	 */
	private void backgroundLogin() {

		if(S.isEmpty(MyApplication.sessionid)) {
			L.w(this, "获取sessionId失败");
			return;
		}
		
		// The saved user JSON supplies the phone and password used to log in again; if either is
		// missing, the login state is cleared instead.
		String userStr = SPUtils.getString(getApplicationContext(), "user", null);
		if(S.isEmpty(userStr)) {
			L.w(this, "需要用户重新登录");
			cleanUser();
			return;
		}
		
		User user = GsonUtils.parse2Bean(userStr, User.class);
		String phone = user.phone;
		String pwd = user.pwd;
		if(S.isEmpty(phone) || S.isEmpty(pwd)) {
			L.w(this, "需要用户重新登录");
			cleanUser();
			return;
		}
		final Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("phone", phone);
		reqParams.put("password", pwd);
		
	boolean isConnected = false;
        
        if (NetUtils.isConnnected(getBaseContext()))
        {
            isConnected = true;
        }
        
        if (!isConnected) 
        {
            L.v(this, "网络无连接");
            return;
        }

		String retVal = CustomerHttpClient.post(UrlValues.URL_LOGIN, reqParams,false);
		if(TextUtils.isEmpty(retVal)) {
			L.i(this, "网络访问的数据为空,请检查接口是否正确");
			T.showShort("用户不存在!");
			return;
		}
		
		// A reply that is missing or empty stops here without counting as a failure, so only a
		// reply that fails valid() leads to a retry.
		if(valid(retVal)) {
			L.i(this, "用户绑定session成功");
			loginFailCount = 0;
			// The returned user is parsed into a temporary object, and only its server-side fields
			// are copied. The locally stored phone and password are kept and saved again.
			retVal = JsonUtil.getOriginData(retVal);
			User userTmp = GsonUtils.parse2Bean(retVal, User.class);
			user.id = userTmp.id;
			user.userName = userTmp.userName;
			user.gender = userTmp.gender;
			// 用户认证状态
			user.status = userTmp.status;
			user.headPic = userTmp.headPic;
			
			SPUtils.saveBoolean(getApplicationContext(), "isLogin", true);
			SPUtils.saveString(getApplicationContext(), "user", GsonUtils.getString(user));
			SPUtils.saveString(getApplicationContext(), "userId", user.id);
		} else {
			L.w(this, "用户绑定session失败");
			// Retries recurse while the count is at most 3. Attempts 1 to 4 fail and raise the
			// count to 4, and attempt 5 failing resets it and clears the user, so there are five
			// attempts in all.
			if(loginFailCount<=3){
				loginFailCount++;
				backgroundLogin();
			}else{
				loginFailCount = 0;
				cleanUser();
			}
		}
	}

	/**
	 * 上传设备屏幕和OS信息到服务器
	 */
	private void uploadDeviceInfo() {
		final Map<String, String> reqParams = new HashMap<>();
		reqParams.put("osType", "android");
		reqParams.put("osVersion", MyApplication.getOsVersion());
		int w = ScreenUtils.getInstance(this.getApplicationContext()).getScreenWidth();
		int h = ScreenUtils.getInstance(this.getApplicationContext()).getScreenHeight();
		// Sent as width, then "X", then height, for example "1080X1920".
		reqParams.put("screenSize", w + "X" + h);
		
		boolean isConnected = false;
        
        if (NetUtils.isConnnected(getBaseContext()))
        {
            isConnected = true;
        }
        
        if (!isConnected) 
        {
            L.v(this, "网络无连接");
            return;
        }
        
		String retVal = CustomerHttpClient.post(UrlValues.URL_DEVICE_INFO, reqParams,false);
		if(TextUtils.isEmpty(retVal)) {
			L.i(this, "网络访问的数据为空,请检查接口是否正确");
			return;
		}
		
		if(valid(retVal)) {
			L.i(this, "上传设备信息成功");
		} else {
			L.w(this, "上传设备信息失败");
		}
	}
	/**
	 * 检查App版本信息
	 */
	private void validVersion() {
		final Map<String, String> reqParams = new HashMap<>();
		reqParams.put("systemType", "android");
		reqParams.put("currentVersion", "1.0");
		
		boolean isConnected = false;
        
        if (NetUtils.isConnnected(getBaseContext()))
        {
            isConnected = true;
        }
        
        if (!isConnected) 
        {
            L.v(this, "网络无连接");
            return;
        }
        
		String retVal = CustomerHttpClient.post(UrlValues.URL_UPDATE_VERSION, reqParams,false);
		if(TextUtils.isEmpty(retVal)) {
			L.i(this, "网络访问的数据为空,请检查接口是否正确");
			return;
		}
		if(valid(retVal)) {
			L.i(this, "检查App的返回信息成功");
		} else {
			L.w(this, "检查App的返回信息失败");
		}
	}
	
	/**
	 * 获取JsessionId
	 */
	private void getSessionId() {
		
		boolean isConnected = false;
        
        if (NetUtils.isConnnected(getBaseContext()))
        {
            isConnected = true;
        }
        
        if (!isConnected) 
        {
            L.v(this, "网络无连接");
            // When offline, no session is requested; instead a "sendToWel" broadcast lets the
            // welcome screen react, and sessionid keeps its old value.
            Intent  mIntent= new Intent("sendToWel");
            this.sendBroadcast(mIntent);
            L.e(this, "noooooooooo");
            return;
        }
        
		String strUrl = UrlValues.URL_GET_SESSION;
		// The session request sends no parameters.
		String retVal = CustomerHttpClient.post(strUrl, null,false,5000);
		Log.e("strUrl",strUrl);
		if(retVal!=null && valid(retVal)) {
			// The session id is taken from the jsessionId field of the reply's data object.
			MyApplication.sessionid = (String) JsonUtil.getData(retVal).get("jsessionId");
			// The WelcomeActivity instance comes from MyApplication, and its methods are called on
			// this worker thread.
			if(fromWelcom){
				wa = MyApplication.getmWelcomeActivity();
				wa.reqNet4Update();
			}
		} else {
			L.w(this, "获取sessionId失败");
			if(fromWelcom){
				wa = MyApplication.getmWelcomeActivity();
				wa.jumpActivity();
			}
		}
	}
	
	/**
	 * A reply passes only if it has a "status" object with non-empty code, msg and success, its
	 * code equals ic0001 and success is not "false". For example,
	 * {"status":{"code":"ic0001","msg":"ok","success":"true"}} passes. Malformed JSON or a missing
	 * status object throws JSONException, and the method returns false.
	 */
	public boolean valid(String json) {
		
		if(S.isEmpty(json)) {
			L.w(this, "JsonValid.valid()接收的参数为空");
			return false;
		}
		
		JSONObject status;
		try {
			status = new JSONObject(json).getJSONObject("status");
			String code = status.optString("code");
			String msg = status.optString("msg");
			String success = status.optString("success");
			if(S.isEmpty(code) || S.isEmpty(msg) || S.isEmpty(success)) {
				L.w(this, "返回的状态信息不完整");
				return false;
			}
			// Any success value other than the exact string "false" is accepted once the code
			// matches.
			if(!"ic0001".equals(code) || "false".equals(success)) {
				L.w(this, "返回的消息有问题 ----->原始json:" + json);
				L.w(this, "msg =========>" + msg);
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Callback type for session-id events, held in the field set through
	 * setOnGetSessionIdListener.
	 */
	public interface OnGetSessionIdListener{
                   public void getSessionId();
          }


	public OnGetSessionIdListener getOnGetSessionIdListener() {
		return onGetSessionIdListener;
	}

	public void setOnGetSessionIdListener(OnGetSessionIdListener onGetSessionIdListener) {
		this.onGetSessionIdListener = onGetSessionIdListener;
	}
}
