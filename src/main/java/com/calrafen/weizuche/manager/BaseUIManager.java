/*
 * Keeps one process-wide navigator that shows a single BaseUI at a time inside a RelativeLayout of
 * the current activity. Screens are cached by class simple name in uiCacheMap, and historyViewList
 * holds those names newest first; getCurrent reads the front name and looks it up in the cache.
 * startUI creates or reuses a screen, pushes it and swaps the container's child, while finish pops
 * the front and shows the next one.
 */
package com.calrafen.weizuche.manager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.tools.S;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observable;

/*
 *  UI管理器
 */
public class BaseUIManager extends Observable{
	private static BaseUIManager instance = new BaseUIManager();
	
	private BaseUI currentUI;

	public BaseActivity activity;

	public RelativeLayout middle;

	private Map<String, BaseUI> uiCacheMap = new HashMap<String, BaseUI>();

	private LinkedList<String> historyViewList = new LinkedList<String>();

	/**
	 * 构造函数
	 */
	private BaseUIManager() {

	}

	/**
	 * 单件模式  非空判断
	 * @param activity (BaseActivity)
	 * @return
	 */
	public static BaseUIManager getInstance(BaseActivity activity) {
		// Re-initialises whenever a different activity, by reference, is passed; a call with the
		// same activity keeps whatever container an earlier init found.
		if (instance == null) {
			instance = new BaseUIManager();
			instance.init(activity);
		} else if (instance != null && instance.activity != activity) {
			instance.init(activity);
		}
		return instance;
	}
	
	public static BaseUIManager getInstance(BaseActivity activity,int resId) {
		if (instance == null) {
			instance = new BaseUIManager();
			instance.init(activity,resId);
		} else if (instance != null && instance.activity != activity) {
			instance.init(activity,resId);
		}
		return instance;
	}
	
	// 获得
	public BaseUI getCurrent()
	{
		String simpleName = historyViewList.isEmpty() ? null : historyViewList.getFirst();
		return S.isEmpty(simpleName)?null:uiCacheMap.get(simpleName);
	}
	
	/**
	 * 初始化
	 * @param activity
	 */
	
	private void init(BaseActivity activity) {
		this.activity = activity;
		middle = (RelativeLayout) activity.findViewById(R.id.container);
	}
	
	/**
	 * 
	 * @param activity
	 * @param resId
	 */
	private void init(BaseActivity activity,int resId) {
		this.activity = activity;
		middle = (RelativeLayout) activity.findViewById(resId);
	}

	/*
	 *  不带参数的UI跳转
	 */
	public void startUI(Class<? extends BaseUI> targetClazz) {
		startUI(targetClazz, null);
	}

	/*
	 * UI跳转  
	 */
	@SuppressWarnings("unchecked")
	public void startUI(Class<? extends BaseUI> targetClazz, Bundle bundle) {
		BaseUI targetUI = null;
		
		// Keys are simple names, so two classes with the same simple name in different packages
		// share one cache entry.
		String key = targetClazz.getSimpleName();
		
		// Pushed even when the same screen is already on top, so starting A twice gives history
		// [A, A].
		historyViewList.addFirst(key);// 添加view

		boolean hasCache = false;

		// A cached UI skips onCreate; it is given the new bundle and sets its data again.
		if (uiCacheMap.containsKey(key)) {
			// 从缓存中获取
			targetUI = uiCacheMap.get(key);
			hasCache = true;
			targetUI.setBundle(bundle);
			targetUI.setData();
		} else {
			// new对象
			Constructor<BaseUI> constructor;
			try {
				constructor = (Constructor<BaseUI>) targetClazz.getConstructor(new Class[] {});
				targetUI = constructor.newInstance(new Object[] {});
				hasCache = false;
				// 将对象保存到Map
				uiCacheMap.put(key, targetUI);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 初始化对象
			targetUI.onCreate(activity, bundle);
		}
		// 可见
		targetUI.onResume();
		// 移除所有view
		middle.removeAllViews();
		// 获取view
		View child = targetUI.getView();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		middle.addView(child, params);
		// 如果view不为空 --onPause
		if (currentUI != null && currentUI.getClass() != targetClazz) {
			// The previous screen is paused only after the new one is resumed and attached, and
			// not at all when the same class is started again.
			currentUI.onPause();
		}
		currentUI = targetUI;
	}
	
	/**
	 * 获取上下文
	 * @return
	 */
	public Context getContext()
	{
		return middle.getContext();
	}

	/*
	 * finish  
	 */
	public void finish() {
		// 历史view >0
		if (historyViewList.size() > 0) {
			// 删除 historyView
			historyViewList.removeFirst();
			//UI缓存Map不为空
			if (uiCacheMap != null) {
				// 当前UI 
				if(currentUI != null){
					// 删除当前
					String simpleName = currentUI.getClass().getSimpleName();
					// Drops the closed screen from the cache, so opening it later runs onCreate
					// again; if the new front name is that same class, getCurrent finds nothing
					// and the container stays empty.
					uiCacheMap.remove(simpleName);
				}
			}
			// 显示上一个UI
			middle.removeAllViews();
			// With history [B, A] and B current, finish leaves [A] and shows cached A after its
			// onResume.
			currentUI = getCurrent();
			if (currentUI != null) {
				currentUI.onResume();
				middle.addView(currentUI.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * 清除方法：清理主界面
	 */
	public void clearMain() {
		if (uiCacheMap != null && uiCacheMap.size() > 0) {
			// Only these five fixed names are evicted; other cached screens stay, while the whole
			// history is cleared and currentUI is left as it is.
			if (uiCacheMap.get("SelfDriverPager") != null) {
				uiCacheMap.remove("SelfDriverPager");
			}
			if (uiCacheMap.get("OrderManagePager") != null) {
				uiCacheMap.remove("OrderManagePager");
			}
			if (uiCacheMap.get("PersonalCenterPager") != null) {
				uiCacheMap.remove("PersonalCenterPager");
			}
			if (uiCacheMap.get("ProxyDrivePager") != null) {
				uiCacheMap.remove("ProxyDrivePager");
			}
			if (uiCacheMap.get("DivideTimePager") != null) {
				uiCacheMap.remove("DivideTimePager");
			}
		}
		historyViewList.clear();
	}

	/**
	 * 添加
	 * @param baseUI
	 */
	public void addUI(BaseUI baseUI) {
		if (uiCacheMap == null) {
			uiCacheMap = new HashMap<String, BaseUI>();
		}
		if (historyViewList == null) {
			historyViewList = new LinkedList<String>();
		}
		
		String simpleName = baseUI.getClass().getSimpleName();
		
		BaseUI cachedUI = uiCacheMap.get(simpleName);
		if (cachedUI == null) {
			uiCacheMap.put(simpleName, baseUI);
		} else {
			uiCacheMap.remove(simpleName);
			// A replaced instance of the same class is paused before the new one takes its cache
			// slot.
			cachedUI.onPause();
			uiCacheMap.put(simpleName, baseUI);
		}
		// Appended at the tail, unlike startUI which pushes at the head, so getCurrent returns the
		// added screen only if history was empty: [B] plus A gives [B, A] and B stays current.
		historyViewList.add(simpleName);
	}
}
