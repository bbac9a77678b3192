package com.calrafen.weizuche.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * 所有界面的基类。onCreate 依次完成: 登记到 AppManager, 取 fragmentManager, 取布局(initContentView),
 * setContentView, initWidget, getData。点击事件统一交给 widgetClick。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first, so AppManager.currentActivity() is this screen while it builds itself.
		AppManager.getAppManager().addActivity(this);
		fragmentManager = getSupportFragmentManager();
		// initContentView runs before setContentView: some screens initialise the map SDK in it,
		// before the layout holding the MapView is inflated.
		int layoutId = initContentView();
		if (layoutId > 0) {
			setContentView(layoutId);
		}
		initWidget();
		getData();
	}

	/**
	 * 布局文件的ID
	 */
	protected abstract int initContentView();

	/**
	 * 初始化控件,在 setContentView 之后调用
	 */
	public abstract void initWidget();

	/**
	 * 控件的点击事件
	 */
	public abstract void widgetClick(View v);

	/**
	 * 取数据,在 initWidget 之后调用一次
	 */
	protected void getData() {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	/**
	 * 根据ID 获取控件对象
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T f(int id) {
		return (T) findViewById(id);
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/**
	 * The bundle's entries become the intent's extras, so the target reads them with
	 * getIntent().getStringExtra(key) and the like. A null bundle adds nothing.
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		startActivity(buildIntent(cls, bundle));
	}

	public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		startActivityForResult(buildIntent(cls, bundle), requestCode);
	}

	public void startActivityAndFinish(Class<?> cls) {
		startActivityAndFinish(cls, null);
	}

	public void startActivityAndFinish(Class<?> cls, Bundle bundle) {
		startActivity(cls, bundle);
		finish();
	}

	private Intent buildIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}
}
