/*
 * Turns each visible page about the edge nearest the centre page and resets pages that are fully
 * off screen.
 */
package com.calrafen.weizuche.ani;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 立方体翻页效果: 每一页绕着靠近当前页的那条边转动, 好像各页是立方体的各个面。
 */
public class CubeTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			// 屏幕外的页面复位
			page.setRotationY(0);
			page.setPivotX(page.getWidth() / 2f);
			return;
		}
		page.setPivotX(position < 0 ? page.getWidth() : 0);
		page.setPivotY(page.getHeight() / 2f);
		// Example: position -0.5 pivots on the right edge and turns to -45 degrees.
		page.setRotationY(position * 90);
	}
}
