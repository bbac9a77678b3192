/*
 * A ViewPager that ignores touches entirely.
 */
package com.calrafen.weizuche.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动翻页的ViewPager，只能通过 setCurrentItem 切换页面。
 */
public class NoSlideViewPager extends ViewPager {

	public NoSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting leaves touches to the page's children.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not consuming touches means swipes never change the page.
		return false;
	}
}
