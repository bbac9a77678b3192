/*
 * Keeps a process-wide stack of live BaseActivity screens, so any code can get the current screen,
 * find one by class, or finish one or all of them. A single lazily built instance holds the stack,
 * and every method locks that instance, so calls from different threads do not interleave.
 */
package com.calrafen.weizuche.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理。BaseActivity 在 onCreate 时入栈, onDestroy 时出栈; 栈顶就是当前界面。
 * The methods are synchronized because services and worker threads reach the stack too.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<BaseActivity> activityStack = new Stack<BaseActivity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加界面到栈
	 */
	public synchronized void addActivity(BaseActivity activity) {
		// Duplicates are skipped, so a screen registered twice still takes one slot.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 从栈中移除界面(不结束它)
	 */
	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 当前界面(最后入栈的),栈为空时返回 null
	 */
	public synchronized BaseActivity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 栈中第一个该类的界面,没有时返回 null
	 */
	public synchronized BaseActivity findActivity(Class<?> cls) {
		for (BaseActivity activity : activityStack) {
			// The class must match exactly: a subclass of cls does not count.
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * 结束当前界面
	 */
	public synchronized void finishActivity() {
		finishActivity(currentActivity());
	}

	/**
	 * 结束指定的界面
	 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有界面
	 */
	public synchronized void finishAllActivity() {
		// Loops over a copy, so the loop does not rely on the stack staying unchanged while
		// screens finish.
		for (BaseActivity activity : new ArrayList<BaseActivity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
