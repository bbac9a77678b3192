/*
 * A two-thumb bar created in code that maps integer steps to values counted up from absoluteMin.
 * It inherits thumb dragging from TwoThumbBar and supplies the step count, a measure based on
 * thumb height, and the drawing of a gray line with a colored selected span; on release it reports
 * Integer values.
 */
package com.calrafen.weizuche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calrafen.weizuche.R;

/**
 * 两个滑块的区间选择条，在 absoluteMin 到 absoluteMax 之间按整数档位移动，
 * 左滑块始终比右滑块至少小一档。松开手指时回调选中的区间。
 */
public class RangeSeekBar<T extends Number> extends TwoThumbBar {
	private final T absoluteMin;
	private final int steps; // 档位数（区间长度）

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lineHeight;

	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		// The step count is the rounded span: min 18 and max 60 give 42, so steps are numbered 0
		// to 42.
		steps = (int) Math.round(absoluteMax.doubleValue() - absoluteMin.doubleValue());
		// high starts at the last step and low defaults to 0, so the whole range is selected at
		// first.
		high = steps;
		thumb = context.getResources().getDrawable(R.drawable.seekbar_thumb);
		thumbWidth = thumb.getIntrinsicWidth();
		thumbHeight = thumb.getIntrinsicHeight();
		// A 4dp line converted to pixels.
		lineHeight = 4 * context.getResources().getDisplayMetrics().density;
		setFocusable(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public void setSelectedMinValue(T value) {
		low = toStep(value);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		high = toStep(value);
		invalidate();
	}

	private int toStep(T value) {
		// Rounds, then clamps: with min 18, the value 20.6 gives step 3, and any value below min
		// gives 0.
		return clamp((int) Math.round(value.doubleValue() - absoluteMin.doubleValue()));
	}

	/** 档位转换成整数值（只用到 RangeSeekBar<Integer>） */
	@SuppressWarnings("unchecked")
	private T toValue(int step) {
		// Always builds an Integer: min 18 and step 3 give 21.
		return (T) Integer.valueOf(absoluteMin.intValue() + step);
	}

	@Override
	int maxStep() {
		return steps;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Falls back to 200px wide when the parent sets no width limit.
		int width = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = thumbHeight + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// Height is the thumb plus padding, cut down to the parent's AT_MOST or EXACTLY size.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		// 整条底线
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(padding(), cy - lineHeight / 2, getWidth() - padding(),
				cy + lineHeight / 2, paint);
		// 选中的区间
		paint.setColor(0xFF1E88E5);
		// The selected span runs between the two thumb centers.
		canvas.drawRect(stepToX(low), cy - lineHeight / 2, stepToX(high), cy + lineHeight / 2,
				paint);
		drawThumbs(canvas, cy);
	}

	@Override
	void onRelease() {
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, toValue(low), toValue(high));
		}
	}

	/**
	 * 区间改变的回调
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
