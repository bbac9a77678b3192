/*
 * Shows short or long toasts from any thread: a null context falls back to the application
 * instance, null or empty messages are dropped, and calls made off the main thread are posted to a
 * lazily created main-looper Handler.
 */
package com.calrafen.weizuche.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calrafen.weizuche.MyApplication;

/**
 * Toast工具类,后台线程调用时转到主线程显示
 */
public class T {

	private static Handler handler;

	public static void showShort(String msg) {
		show(null, msg, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context ctx, String msg) {
		show(ctx, msg, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context ctx, int resId) {
		Context c = ctx != null ? ctx : MyApplication.getInstance();
		if (c != null) {
			show(c, c.getString(resId), Toast.LENGTH_LONG);
		}
	}

	private static void show(Context ctx, final String msg, final int duration) {
		if (msg == null || msg.length() == 0) {
			return;
		}
		// 统一使用application context,避免持有Activity
		final Context c = ctx != null ? ctx.getApplicationContext() : MyApplication.getInstance();
		if (c == null) {
			return;
		}
		// Toast needs a looper thread; the main thread shows it directly, other threads hand it
		// over.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(c, msg, duration).show();
		} else {
			// The lock keeps two background threads from each creating a Handler.
			synchronized (T.class) {
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
			}
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(c, msg, duration).show();
				}
			});
		}
	}
}
