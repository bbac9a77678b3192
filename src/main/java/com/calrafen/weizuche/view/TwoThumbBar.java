/*
 * Holds the step-to-pixel mapping and drag handling shared by the two-thumb bars. Steps are spread
 * evenly across the view width minus padding() on each side; subclasses call stepToX and
 * drawThumbs from onDraw. While dragging, moveThumb keeps low below high whenever maxStep() is at
 * least 1.
 */
package com.calrafen.weizuche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RangeSeekBar 和 SeekBarPressure 共用的两滑块档位条：滑块在 0 到 maxStep() 的整数档位上移动，
 * 低档滑块始终比高档滑块至少低一档。按下时选离手指最近的滑块，松开或取消时调用 onRelease()。
 * 子类给出滑块图片和宽高、档位数，画底条，并把档位换成自己的值回调。
 */
abstract class TwoThumbBar extends View {
	private static final int THUMB_NONE = 0;
	private static final int THUMB_LOW = 1;
	private static final int THUMB_HIGH = 2;

	Drawable thumb;
	int thumbWidth;
	int thumbHeight;
	int low; // 低档滑块所在档位
	int high; // 高档滑块所在档位
	private int pressedThumb = THUMB_NONE;

	TwoThumbBar(Context context) {
		super(context);
	}

	TwoThumbBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 最高档位的序号 */
	abstract int maxStep();

	/** 松开或取消时回调当前档位 */
	abstract void onRelease();

	/** 左右留白，默认半个滑块宽 */
	float padding() {
		return thumbWidth / 2f;
	}

	int clamp(int step) {
		return Math.max(0, Math.min(maxStep(), step));
	}

	float stepToX(int step) {
		int max = maxStep();
		// A single step sits at the left padding, which avoids dividing by zero.
		if (max == 0) {
			return padding();
		}
		// Float math: width 300, padding 10 and max 7 put step 3 at 10 + 3 × 280 / 7 = 130.
		return padding() + step * (getWidth() - 2 * padding()) / max;
	}

	private int xToStep(float x) {
		int max = maxStep();
		if (max == 0) {
			return 0;
		}
		float stepWidth = (getWidth() - 2 * padding()) / max;
		// Picks the nearest step: with the same numbers, x = 145 gives (145 - 10) / 40 = 3.375,
		// rounded to 3; clamp keeps touches past either end on 0 or maxStep.
		return clamp(Math.round((x - padding()) / stepWidth));
	}

	/** 在高度 cy 处画两个滑块 */
	void drawThumbs(Canvas canvas, float cy) {
		for (float x : new float[] { stepToX(low), stepToX(high) }) {
			thumb.setBounds((int) (x - thumbWidth / 2f), (int) (cy - thumbHeight / 2f),
					(int) (x + thumbWidth / 2f), (int) (cy + thumbHeight / 2f));
			thumb.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时选离手指最近的滑块
			float dLow = Math.abs(x - stepToX(low));
			float dHigh = Math.abs(x - stepToX(high));
			// Ties happen when both thumbs share a position: a touch left of it takes low, any
			// other touch takes high.
			if (dLow < dHigh || (dLow == dHigh && x < stepToX(low))) {
				pressedThumb = THUMB_LOW;
			} else {
				pressedThumb = THUMB_HIGH;
			}
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
			// Falls through into CANCEL, so both paths clear the pressed thumb and call onRelease.
			moveThumb(x);
			// 松开时回调（下面的 CANCEL 同样回调）
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = THUMB_NONE;
			onRelease();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveThumb(float x) {
		int step = xToStep(x);
		if (pressedThumb == THUMB_LOW) {
			// low stays at least one step below high: with high at 3, a drag to step 5 leaves low
			// at 2.
			low = Math.max(0, Math.min(step, high - 1));
		} else if (pressedThumb == THUMB_HIGH) {
			// high stays above low: with low at 4, a drag to step 1 puts high at 5, capped at
			// maxStep.
			high = Math.min(maxStep(), Math.max(step, low + 1));
		}
		invalidate();
	}
}
