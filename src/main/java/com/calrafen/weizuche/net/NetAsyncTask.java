/*
 * Runs one HTTP request off the main thread and hands the body to a Handler as a Message whose
 * what is the flag given at construction. onPreExecute checks connectivity and may show a loading
 * view over an Activity. doInBackground sends the request through CustomerHttpClient as POST or
 * GET, and onPostExecute hides the view and posts the result, which is null when nothing was sent.
 * A caller can tag a request by putting a value under SIGN in the parameter map; the tag is
 * removed before sending and comes back in the message's data bundle. While the static canUse is
 * false, every task skips its request.
 */
package com.calrafen.weizuche.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.LoadingUtil;
import com.calrafen.weizuche.tools.S;

import java.util.Map;

/**
 * 访问网络的异步类
 * 
 * 
 */
public class NetAsyncTask extends AsyncTask<Object, Void, String> {

	public static final String SIGN ="###";
	private Context context;
	private Handler handler;
	/**
	 * Set only in onPreExecute; if it is still false, doInBackground sends nothing.
	 */
	private boolean isConnected;
	private int flag;
	private boolean showLoading;
	private LoadingUtil loadingUtil;
	private boolean useCookieSession;
	private static final Object TAG = NetAsyncTask.class.getSimpleName();

	/**
	 * 判断当前请求的接口是否可用
	 */
	public static boolean canUse=true;

	/**
	 * @param context
	 *            上下文
	 * @param handler
	 *            handler对象
	 */
	public NetAsyncTask(Context context, Handler handler) {
		// The shorter constructors fill in flag 0, loading shown, cookie session on and POST.
		this(context, handler, 0);
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            handler对象
	 * @param flag
	 *            消息的标识标号
	 */
	public NetAsyncTask(Context context, Handler handler, int flag) {
		this(context, handler, flag, true);
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            handler对象
	 * @param flag
	 *            消息的标识标号
	 * @param showLoading
	 *            是否显示loading的画面
	 */
	public NetAsyncTask(Context context, Handler handler, int flag,
			boolean showLoading) {
		this(context, handler, flag, showLoading, true);
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            handler对象
	 * @param flag
	 *            消息的标识标号
	 * @param showLoading
	 *            是否显示loading的画面
	 * @param useCookieSession
	 *            是否使用Cookie模式保存客户端的session
	 */
	public NetAsyncTask(Context context, Handler handler, int flag,
			boolean showLoading, boolean useCookieSession) {
		this(context, handler, flag, showLoading, useCookieSession, true);
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            handler对象
	 * @param flag
	 *            消息的标识标号
	 * @param showLoading
	 *            是否显示loading的画面
	 * @param useCookieSession
	 *            是否使用Cookie模式保存客户端的session
	 * @param isPost
	 *            是否使用POST方式进行数据发送 ，默认是POST发送
	 */
	public NetAsyncTask(Context context, Handler handler, int flag,
			boolean showLoading, boolean useCookieSession, boolean isPost) {
		this.context = context;
		this.handler = handler;
		this.isConnected = false;
		this.flag = flag;
		this.showLoading = showLoading;
		this.useCookieSession = useCookieSession;
		this.isPost = isPost;
	}

	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
	 * runs after doInBackground returns.
	 */
	private String key; // 用于转递request请求

	private boolean isPost;

	@Override
	protected void onPreExecute() {

		// 需要执行一个函数，用于判断网络状态
		if (NetUtils.isConnnected(this.context)) {
			this.isConnected = true;

			// The loading view needs an Activity, so a task started with any other Context runs
			// without one.
			if (showLoading && (context instanceof Activity)) {
				loadingUtil = new LoadingUtil((Activity) context);

				if (loadingUtil.isShowLoading()) {
					loadingUtil.stopShowLoading();
				}

				loadingUtil.startShowLoading();
			}
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		String result = null;
		// When offline or canUse is false, result stays null, and a non-null handler still
		// receives a message carrying null.
		if (isConnected && canUse) {
			// 第一个参数params必须为path统一访问路径
			String strUrl = null;
			// An empty params array, or a first argument that is missing or not a String, throws
			// here, and then no message reaches the handler.
			if (params[0] != null && params[0] instanceof String) {
				strUrl = (String) params[0];
				L.i(this, "请求的地址是 :" + strUrl);
			} else {
				// 直接抛出异常
				throw new RuntimeException("NetAsyncTask没有访问的路径参数");
			}

			// 第二个参数params[1]必须为Map<String ,String >
			Map<String, String> reqParams = null;
			if (params.length >= 2 && params[1] != null
					&& params[1] instanceof Map<?, ?>) {
				// instanceof cannot check generic types, so the map is taken to hold String keys
				// and values.
				reqParams = (Map<String, String>) params[1];
			}

			L.i(this, "请求的参数如下: ");
			// 只有在map的条数大于等于1条的情况下 才赋处理
			if (reqParams != null && reqParams.size() > 0) {
				// remove changes the caller's map so the tag is not sent; key stays null when no
				// tag is present.
				key=reqParams.remove(SIGN);
				L.showMap(this, reqParams);
			} else {
				L.i(this, "没有请求参数");
			}
			//发送数据
			if (isPost) {
				// reqParams may be null here when no map was passed.
				result = CustomerHttpClient.post(strUrl, reqParams,
					useCookieSession); 
			} else {
				result = CustomerHttpClient.get(strUrl, reqParams,
					useCookieSession);
			}
		} else {
			L.v(TAG, "网络无连接");
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		// Non-null only when onPreExecute found a connection and an Activity.
		if (loadingUtil != null) {
			loadingUtil.stopShowLoading();
		}

		// 判断数据是否为空
		if (TextUtils.isEmpty(result)) {
			L.i(this, "网络访问的数据为空,请检查接口是否正确");
		}

		L.i(TAG, "返回的数据：" + result);

		if (handler != null) {
			// 发送消息
			Message msg = Message.obtain();
			// The flag lets one handler tell several tasks apart, e.g. a task built with flag 3
			// arrives as msg.what == 3.
			msg.what = flag;
			msg.obj = result;
			// The bundle is attached only for a tagged request, so an untagged message has no SIGN
			// entry.
			if(!S.isEmpty(key)){//加入标识符
				Bundle bundle =new Bundle();
				bundle.putString(SIGN, key);
				msg.setData(bundle);
			}
			handler.sendMessage(msg);
		}
	}
}
