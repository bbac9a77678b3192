/*
 * Shows and hides a ProgressDialog for one activity and posts every dialog step to that activity's
 * UI thread. The static current field holds the most recently shown dialog across all instances.
 * That lets an instance that never showed anything close a dialog another instance opened.
 */
package com.calrafen.weizuche.tools;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载框。可以在后台线程调用,界面操作都转到主线程。
 * 同一时间只有一个加载框被记为当前显示的(current),isShowLoading()看的就是它。
 */
public class LoadingUtil {

	private static ProgressDialog current;

	private Activity activity;
	private ProgressDialog dialog;
	private String title;
	private boolean cancelable;
	// 是否调用过startShowLoading
	private boolean started = false;

	public LoadingUtil(Activity a) {
		this(a, "加载中...", true);
	}

	public LoadingUtil(Activity a, String title, boolean cancelable) {
		this.activity = a;
		this.title = title;
		this.cancelable = cancelable;
	}

	/** 当前是否有加载框在显示 */
	public boolean isShowLoading() {
		return current != null && current.isShowing();
	}

	public void startShowLoading() {
		// Set at call time, not inside the post, so a stop called right after still targets this
		// instance's dialog.
		started = true;
		runOnUi(new Runnable() {
			public void run() {
				// A finishing activity gets no dialog.
				if (activity.isFinishing()) {
					return;
				}
				if (dialog == null) {
					dialog = new ProgressDialog(activity);
					dialog.setIndeterminate(true);
					dialog.setCancelable(cancelable);
					dialog.setCanceledOnTouchOutside(false);
				}
				dialog.setMessage(title);
				try {
					dialog.show();
					current = dialog;
				} catch (RuntimeException e) {
					L.w("LoadingUtil", "加载框显示失败: " + e.getMessage());
				}
			}
		});
	}

	/**
	 * 关闭本实例的加载框;还没显示过的实例(先用isShowLoading判断再关闭)关闭当前显示的加载框
	 */
	public void stopShowLoading() {
		// Captured now, so the choice between this instance's dialog and current is fixed when
		// stop is called.
		final boolean own = started;
		runOnUi(new Runnable() {
			public void run() {
				ProgressDialog d = own ? dialog : current;
				if (d == null) {
					return;
				}
				try {
					if (d.isShowing()) {
						d.dismiss();
					}
				} catch (RuntimeException e) {
					// 窗口已经不在了
				}
				// Clears current only if it is this dialog, so stopping an older dialog leaves a
				// newer one tracked.
				if (current == d) {
					current = null;
				}
			}
		});
	}

	public void setDialogTitle(final String t) {
		title = t;
		runOnUi(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.setMessage(t);
				}
			}
		});
	}

	private void runOnUi(Runnable r) {
		if (activity != null) {
			activity.runOnUiThread(r);
		}
	}
}
