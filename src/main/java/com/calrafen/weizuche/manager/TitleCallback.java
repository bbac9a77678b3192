package com.calrafen.weizuche.manager;

import android.view.View;

/**
 * 标题点击之后回调的方法
 */
public interface TitleCallback {
	/**
	 * 标题点击事件处理
	 * @param view
	 */
	public void handler(View view);
}
