/*
 * Installs itself as the default uncaught-exception handler. It logs the package name, OS version,
 * thread name and stack trace, then passes the exception to the handler that was installed before
 * it. init must run first: it stores the context used in the log line and captures that earlier
 * handler.
 */
package com.calrafen.weizuche.manager;

import android.content.Context;
import android.util.Log;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.tools.L;

/**
 * 程序崩溃时记录异常信息: 连同设备信息写进日志, 再交给之前装好的异常处理器, 进程照常结束。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final Object TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 注册为默认的异常处理器
	 */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own fallback.
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		L.e(TAG, "程序异常退出 (" + context.getPackageName() + ", " + MyApplication.getOsVersion()
				+ ", thread " + thread.getName() + ")\n" + Log.getStackTraceString(ex));
		// When no earlier handler was captured, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
