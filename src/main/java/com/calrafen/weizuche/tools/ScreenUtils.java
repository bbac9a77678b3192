/*
 * Lazily creates one shared instance that holds the display metrics of the first caller's
 * application context, and answers screen size and dp-to-pixel questions from them.
 */
package com.calrafen.weizuche.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtils {

	private static ScreenUtils instance;
	private DisplayMetrics dm;

	private ScreenUtils(Context c) {
		dm = c.getResources().getDisplayMetrics();
	}

	public static synchronized ScreenUtils getInstance(Context c) {
		if (instance == null) {
			instance = new ScreenUtils(c.getApplicationContext());
		}
		return instance;
	}

	public int getScreenWidth() {
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		return dm.heightPixels;
	}

	public int dip2px(float dp) {
		// Adds 0.5 before truncating to round: 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
		return (int) (dp * dm.density + 0.5f);
	}
}
