/*
 * Runs the first registration step: it checks the phone, the password typed twice and the SMS
 * code, and requests a code from the server. On a valid registration reply it stores the user and
 * moves the host RegisterActivity to page 1. Requesting a code starts a 60-second countdown on a
 * background thread. That thread posts what 5 each second and what 6 at the end to the Handler,
 * which updates the code link. The countdown's start time, seconds left and thread count are
 * static, so they outlive the fragment. onPause stops the thread, and onResume starts a new one if
 * the 60 seconds have not passed.
 */
package com.calrafen.weizuche.fragment.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MemberProtocolActivity;
import com.calrafen.weizuche.activity.personal.RegisterActivity;
import com.calrafen.weizuche.bean.User;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;

import java.util.HashMap;
import java.util.Map;

public class Step1Fragment extends BaseFragment {

	private static final Object TAG = "Step1Fragment";
	private EditText et_register_phone;
	private EditText et_register_pwd;
	private EditText et_register_repwd;
	private EditText et_register_valid_code;
	private TextView tv_get_valid_code;
	private Button btn_next_step;
	/**
	 * Filled by validInput, then sent by regist and saved into the user on success, so validInput
	 * has to run before regist.
	 */
	private String pwd;
	private String phone;
	private String validCode;
	/**
	 * Application context set in onActivityCreated; it is null before then.
	 */
	private Context context;
	private RegisterActivity ra;
	private Handler handler4Activity;
	private TextView tv_protocol;
	private CheckBox cb_agree;
	@Override
	protected int initContentView() {
		
		return R.layout.layout_pager_register1;
	}
	
	private void findView(){
		et_register_phone = (EditText)f(R.id.et_register_phone);
		et_register_pwd = (EditText)f(R.id.et_register_pwd);
		et_register_repwd = (EditText)f(R.id.et_register_repwd);
		et_register_valid_code = (EditText)f(R.id.et_register_valid_code);
		tv_get_valid_code = (TextView)f(R.id.tv_get_valid_code);
		btn_next_step = (Button) f(R.id.btn_next_step);
		tv_protocol = (TextView) f(R.id.tv_protocol);
		tv_protocol.setOnClickListener(this);
		cb_agree = (CheckBox) f(R.id.cb_agree);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		findView();
		context = getActivity().getApplication();
		// These casts fail unless the host activity is a RegisterActivity.
		handler4Activity = ((RegisterActivity)getActivity()).handler;
		ra = (RegisterActivity)getActivity();
		setData();
	}
	protected void setData() {
		btn_next_step.setOnClickListener(this);
		tv_get_valid_code.setOnClickListener(this);
	}

	/**
	 * 校验
	 * @return
	 */
	private boolean validInput(){
		
		// Counts passed checks. All three checks run even when an earlier one fails, so several
		// toasts can show together, and the result is true only when index reaches 3.
		int index = 0;
		phone = et_register_phone.getText().toString();
		pwd = et_register_pwd.getText().toString();
		String repwd = et_register_repwd.getText().toString();
		validCode = et_register_valid_code.getText().toString();
		
		if(S.isEmpty(phone) || !S.isMobileNumber(phone.trim())){
			T.showShort(context, "请输入正确的手机号码");
		}else {
			index++;
		}
		
		// S.validPwd decides whether the pair is acceptable. When it refuses, this method shows no
		// toast and keeps both fields.
		if(S.validPwd(pwd, repwd)){
			// Compared after trimming. On a mismatch both fields are cleared.
			if (pwd.trim().equals(repwd.trim())) {
				index++;
			} else {
				T.showShort(context, "两次输入密码不一致,请重试");
				et_register_pwd.setText("");
				et_register_repwd.setText("");
			}
		}
		
		if(!S.isEmpty(validCode)){
			index++;
		}else {
			T.showShort("请输入验证码");
			et_register_valid_code.setText("");
		}
		
		return index == 3;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_get_valid_code:
			// Stays false while a countdown runs, so taps during it send no request.
			if(canClickValidCode){
				getValidCode();
			}
			break;
		case R.id.btn_next_step:
			if(validInput()){
				// The agreement box is checked only after every input passes.
				if (cb_agree.isChecked()) {
					//验证成功, 进行注册操作
					regist();
				} else {
					T.showShort("您需要同意"+ getResources().getString(R.string.client_registration));
				}
			}
			break;
		case R.id.tv_protocol:
			Intent i = new Intent();
			i.setClass(getActivity(), MemberProtocolActivity.class);
			startActivity(i);
			break;
		}
	}
	/**
	 * Seconds left, recomputed from the start time on each tick; -1 when no countdown is set.
	 */
	private static long secs = -1;
	/**
	 * Counts CountDown objects built since the last finish. 0 means none is running, and only
	 * message 6 or an expired onResume sets it back to 0.
	 */
	private static int threadSize = 0;
	/**
	 * Loop flag for CountDown, cleared in onPause and when the count ends.
	 */
	boolean canRun;
	private boolean canClickValidCode = true;
	/**
	 * 获取验证码
	 */
	private void getValidCode() {
		String phone = et_register_phone.getText().toString();
		if(S.isMobileNumber(phone)){
			//符合规则
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("phone", phone);
			reqParams.put("type", "0");
			
			// what 3 routes the reply to case 3, which only logs it.
			new NetAsyncTask(getActivity(), handler, 3, true).execute(UrlValues.URL_GET_VALIDE_CODE, reqParams );
			//计时功能
			canClickValidCode = false;
			tv_get_valid_code.setTextColor(getResources().getColor(R.color.color_gray));
			
			// A later request while threadSize is above 0 still sends a code request but starts no
			// second countdown.
			if(threadSize == 0){			
				currentTimeMillis = System.currentTimeMillis();
				canRun = true;
				secs = 60;
				new Thread(new CountDown()).start();
			}else {
				L.i(TAG, "已经启动过一次倒计时了secs");
			}
			
		}else {
			T.showShort(getActivity(), "请正确输入手机号码");
		}
		
	}
	
	
	public class CountDown implements Runnable{
		
		/**
		 * Each instance adds itself to the static threadSize when it is built.
		 */
		private CountDown() {
			threadSize ++;			
		}		
		@Override
		public void run() {
			
			// Stops once canRun is false, the fragment has no activity, or message 6 has been
			// sent.
			while(canRun && getActivity() != null && handler != null){
				try{
					Thread.sleep(1000);
					// Based on wall time rather than a counter, so a restarted thread picks up
					// where the last one stopped. For example, 1999 ms after the start gives 60 -
					// 1 = 59, and 61000 ms gives -1, which sends 6.
					secs = 60 - (System.currentTimeMillis() - currentTimeMillis) / 1000;
					Message message = new Message();
					// A value of 0 still goes out as 5, so the label shows (0) before the final
					// message.
					if(secs >= 0){
						message.what = 5;
						handler.sendMessage(message);
						continue;
					}
					
					message.what = 6;
					handler.sendMessage(message);					
					canRun = false;
				}catch (Exception e) {

				}
			}
		}
	}
	

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(msg.obj != null){
					if(JsonUtil.valid(msg.obj.toString())){
						String data = JsonUtil.getOriginData(msg.obj.toString());
						// The reply's user gets the pwd and phone that validInput stored, then is
						// saved.
						User user = JsonUtil.jsonToBean(data,User.class);
						if(user != null){
							//保存密码,手机号数据
							user.pwd = pwd;
							user.phone = phone;
							
							T.showShort(context, "注册成功");
							//保存用户信息
							SPUtils.saveString(context, "user", GsonUtils.getString(user));
							SPUtils.saveString(context, "userId", user.id);
							SPUtils.saveBoolean(context, "isLogin", true);
							
							//注册成功后,跳转到下一步
							ra.jump2Pager(1);
						}
					}else{
						L.i(this, "返回的数据:"+msg.obj.toString());
					}
				}else {
					T.showShort(context, "网络响应错误");
				}
				break;
			case 3://获取验证码
				if(msg.obj != null){
					JsonUtil.valid(msg.obj.toString());
					L.i(this, msg.obj.toString());
				}else{//网路无响应
					T.showShort("网络无访问");
				}
				
				break;
			case 5:
				canClickValidCode = false;
				// isAdded guards the views and resources, because the thread can post after the
				// fragment is detached.
				if(isAdded()){
					tv_get_valid_code.setTextColor(getResources().getColor(R.color.color_grays));
					tv_get_valid_code.setText("("+secs+")");
				}
				break;
			case 6:
				canClickValidCode = true;
				// Ends the countdown. Resetting threadSize and the start time lets the next code
				// request start a fresh one.
				threadSize = 0;
				if(isAdded()){
					tv_get_valid_code.setTextColor(getResources().getColor(R.color.black));
					tv_get_valid_code.setText("获取验证码");
				}
				currentTimeMillis = -1;
				break;
			case 10:
				canClickValidCode = true;
				if(isAdded()){
					tv_get_valid_code.setTextColor(getResources().getColor(R.color.black));
				}
				break;
			}
			
		};
	};
	
	
	/**
	 * Start time in ms of the current countdown, -1 when none; static, so a new fragment instance
	 * sees it.
	 */
	private static long currentTimeMillis = -1;
	@Override
	public void onResume() {
		super.onResume();
		
		// Resumes a countdown that onPause stopped. For example, if 45 s have passed when the
		// fragment resumes, tSecs is 45 and the new thread shows 15 and down.
		if(threadSize > 0 && secs > 0 && currentTimeMillis > 0){
			int tSecs = (int) ((System.currentTimeMillis()-currentTimeMillis)/1000);
			if(tSecs < 60){
				canClickValidCode = false;
				canRun = true;
				// The new CountDown raises threadSize again; only the end of the countdown sets it
				// back.
				new Thread(new CountDown()).start();
			}else {
				// Time ran out while paused, so the static state is reset and message 6 restores
				// the label.
				threadSize = 0;
				currentTimeMillis = -1L;
				
				canClickValidCode = true;
				canRun = false;
				secs = -1;
				handler.sendEmptyMessage(6);
			}
			
		}
	}

	/**
	 * 注册请求网络操作
	 */
	protected void regist() {

		String sessionid = MyApplication.sessionid;
		// Registration needs a session id in MyApplication; without one nothing is sent.
		if(S.isEmpty(sessionid)){
			T.showShort(getActivity().getApplicationContext(), "session已过期");
			return;
		}
		
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("phone", phone);
		reqParams.put("password", pwd);
		reqParams.put("validCode", validCode);
		
		// No what code is passed; case 0 of the Handler handles this reply.
		new NetAsyncTask(getActivity(), handler).execute(UrlValues.URL_REGISTER,reqParams);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onPause() {
		// Stops the countdown thread after its current sleep. The static start time is kept so
		// onResume can continue the count.
		canRun = false;
		super.onPause();
	}
}
