package com.calrafen.weizuche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.calrafen.weizuche.R;

/**
 * 两个滑块的区间选择条，在 absoluteMin 到 absoluteMax 之间按整数档位移动，
 * 左滑块始终比右滑块至少小一档。松开手指时回调选中的区间。
 */
public class RangeSeekBar<T extends Number> extends View {
	private static final int THUMB_NONE = 0;
	private static final int THUMB_MIN = 1;
	private static final int THUMB_MAX = 2;

	private final T absoluteMin;
	private final int steps; // 档位数（区间长度）
	private int selectedMin; // 左滑块所在档位
	private int selectedMax; // 右滑块所在档位
	private int pressedThumb = THUMB_NONE;

	private Drawable thumb;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lineHeight;

	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		steps = (int) Math.round(absoluteMax.doubleValue() - absoluteMin.doubleValue());
		selectedMin = 0;
		selectedMax = steps;
		thumb = context.getResources().getDrawable(R.drawable.seekbar_thumb);
		lineHeight = 4 * context.getResources().getDisplayMetrics().density;
		setFocusable(true);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public void setSelectedMinValue(T value) {
		selectedMin = toStep(value);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		selectedMax = toStep(value);
		invalidate();
	}

	private int toStep(T value) {
		int step = (int) Math.round(value.doubleValue() - absoluteMin.doubleValue());
		return Math.max(0, Math.min(steps, step));
	}

	/** 档位转换成与 absoluteMin 同类型的值 */
	@SuppressWarnings("unchecked")
	private T toValue(int step) {
		double value = absoluteMin.doubleValue() + step;
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) value);
		} else if (absoluteMin instanceof Long) {
			return (T) Long.valueOf((long) value);
		} else if (absoluteMin instanceof Float) {
			return (T) Float.valueOf((float) value);
		}
		return (T) Double.valueOf(value);
	}

	private float padding() {
		return thumb.getIntrinsicWidth() / 2f;
	}

	private float stepToX(int step) {
		if (steps == 0) {
			return padding();
		}
		return padding() + step * (getWidth() - 2 * padding()) / steps;
	}

	private int xToStep(float x) {
		if (steps == 0) {
			return 0;
		}
		float stepWidth = (getWidth() - 2 * padding()) / steps;
		int step = Math.round((x - padding()) / stepWidth);
		return Math.max(0, Math.min(steps, step));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 200;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = thumb.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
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
		float minX = stepToX(selectedMin);
		float maxX = stepToX(selectedMax);
		paint.setColor(0xFF1E88E5);
		canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);
		drawThumb(canvas, minX, cy);
		drawThumb(canvas, maxX, cy);
	}

	private void drawThumb(Canvas canvas, float x, float cy) {
		int w = thumb.getIntrinsicWidth();
		int h = thumb.getIntrinsicHeight();
		thumb.setBounds((int) (x - w / 2f), (int) (cy - h / 2f),
				(int) (x + w / 2f), (int) (cy + h / 2f));
		thumb.draw(canvas);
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
			float dMin = Math.abs(x - stepToX(selectedMin));
			float dMax = Math.abs(x - stepToX(selectedMax));
			if (dMin < dMax || (dMin == dMax && x < stepToX(selectedMin))) {
				pressedThumb = THUMB_MIN;
			} else {
				pressedThumb = THUMB_MAX;
			}
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
			moveThumb(x);
			// 松开时回调（下面的 CANCEL 同样回调）
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = THUMB_NONE;
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, toValue(selectedMin),
						toValue(selectedMax));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveThumb(float x) {
		int step = xToStep(x);
		if (pressedThumb == THUMB_MIN) {
			selectedMin = Math.max(0, Math.min(step, selectedMax - 1));
		} else if (pressedThumb == THUMB_MAX) {
			selectedMax = Math.min(steps, Math.max(step, selectedMin + 1));
		}
		invalidate();
	}

	/**
	 * 区间改变的回调
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
