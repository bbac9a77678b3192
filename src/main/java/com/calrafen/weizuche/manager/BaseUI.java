/*
 * Base for screens that BaseUIManager swaps into one container. onCreate binds the owning activity
 * and shared manager, builds the root view, runs annotation injection, then loads data; navigation
 * calls are forwarded to the manager, which also calls onPause and onResume as the screen hides or
 * shows.
 */
package com.calrafen.weizuche.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calrafen.weizuche.tools.L;

/*
* View自定义抽象类
*/
public abstract class BaseUI implements View.OnClickListener{
	protected Context context;
	protected Bundle bundle;
	protected View content;
	protected BaseActivity activity;
	private BaseUIManager uiManager;

	/*
	 * 获取Activity
	 */
	public Activity getActivity() {
		return activity;
	}
	
	/*
	 * onCreate 创建UI的onCreate
	 */
	protected void onCreate(BaseActivity activity,Bundle bundle){
		L.i(this,"-- onCreate -- ");
		uiManager = BaseUIManager.getInstance(activity);
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.bundle = bundle;
		// content must be set before injection and setData, since findViewById searches it.
		content = initContentView();
		BaseUIInjector.get(this).inject();
		setData();
	}
	
	/*
	 * 初始化视图
	 */
	protected abstract View initContentView();
	
	/*
	 * 初始化数据
	 */
	protected abstract void setData();
	
	/*
	 * 启动一个UI
	 */
	protected void startUI(Class<? extends BaseUI> targetClazz) {
		uiManager.startUI(targetClazz);
	}
	
	/*
	 *  启动一个UI
	 */
	protected void startUI(Class<? extends BaseUI> targetClazz, Bundle bundle){
		uiManager.startUI(targetClazz,bundle);
	}
	
	/*
	 *  结束当前UI
	 */
	protected void finish(){
		uiManager.finish();
	}

	@Override
	public void onClick(View v) {

	}
	
	public View findViewById(int resId){
		return content.findViewById(resId);
	}

	public View getView() {
		return content;
	}

	public int getId() {
		return 0;
	}
	
	/**
	 * Used by the manager when a cached screen is reopened, just before setData runs again.
	 */
	protected void setBundle(Bundle bundle){
		this.bundle = bundle;
	}
	
	/*
	 * onPause UI不可见
	 */
	public void onPause(){
		L.i(this,"--- onPause() -- ");
	}
	
	/*
	 * onResume UI可见
	 */
	public void onResume(){
		L.i(this,"--- onResume() -- ");
	}
	
}
