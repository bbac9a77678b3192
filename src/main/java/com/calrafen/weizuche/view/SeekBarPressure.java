package com.calrafen.weizuche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrafen.weizuche.R;

/**
 * 两个滑块的价格档位条（分时筛选）。档位 i 的值是 minValue + i * duration，
 * 有刻度文字（setMoney）时档位数等于文字个数。低档滑块始终比高档滑块至少低一档，
 * 松开手指时回调。
 * 属性：minValue、maxValue、duration（每档的值）、width、height（滑块的宽高）。
 */
public class SeekBarPressure extends View {
	private static final int THUMB_NONE = 0;
	private static final int THUMB_LOW = 1;
	private static final int THUMB_HIGH = 2;

	private float minValue;
	private float maxValue;
	private float duration;
	private int thumbWidth;
	private int thumbHeight;

	private Drawable bgNormal;
	private Drawable bgProgress;
	private Drawable thumb;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String[] money;
	private int progressLow; // 低档滑块所在档位
	private int progressHigh; // 高档滑块所在档位
	private int pressedThumb = THUMB_NONE;

	private OnSeekBarChangeListener listener;

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgNormal = getResources().getDrawable(R.drawable.seekbarpressure_bg_normal);
		bgProgress = getResources().getDrawable(R.drawable.seekbarpressure_bg_progress);
		thumb = getResources().getDrawable(R.drawable.seekbarpressure_thumb);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPressure);
		minValue = a.getFloat(R.styleable.SeekBarPressure_minValue, 0);
		maxValue = a.getFloat(R.styleable.SeekBarPressure_maxValue, 7);
		duration = a.getFloat(R.styleable.SeekBarPressure_duration, 1);
		thumbWidth = a.getDimensionPixelSize(R.styleable.SeekBarPressure_width,
				thumb.getIntrinsicWidth());
		thumbHeight = a.getDimensionPixelSize(R.styleable.SeekBarPressure_height,
				thumb.getIntrinsicHeight());
		a.recycle();
		if (duration <= 0) {
			duration = 1;
		}

		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		progressLow = 0;
		progressHigh = getMaxIndex();
	}

	/**
	 * 设置每个档位下方显示的文字
	 */
	public void setMoney(String[] money) {
		this.money = money;
		progressLow = Math.min(progressLow, getMaxIndex());
		progressHigh = Math.min(progressHigh, getMaxIndex());
		requestLayout();
		invalidate();
	}

	public void setProgressLowInt(int progressLow) {
		this.progressLow = clamp(progressLow);
		invalidate();
	}

	public void setProgressHighInt(int progressHigh) {
		this.progressHigh = clamp(progressHigh);
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	private int getMaxIndex() {
		if (money != null && money.length > 0) {
			return money.length - 1;
		}
		return Math.max(0, Math.round((maxValue - minValue) / duration));
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(getMaxIndex(), index));
	}

	/** 左右留白：放得下滑块和两端的文字 */
	private float padding() {
		float pad = thumbWidth / 2f;
		if (money != null) {
			for (String m : money) {
				pad = Math.max(pad, textPaint.measureText(m) / 2f);
			}
		}
		return pad;
	}

	private float indexToX(int index) {
		int max = getMaxIndex();
		if (max == 0) {
			return padding();
		}
		return padding() + index * (getWidth() - 2 * padding()) / max;
	}

	private int xToIndex(float x) {
		int max = getMaxIndex();
		if (max == 0) {
			return 0;
		}
		float stepWidth = (getWidth() - 2 * padding()) / max;
		return clamp(Math.round((x - padding()) / stepWidth));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int height = (int) (getPaddingTop() + thumbHeight + (fm.descent - fm.ascent)
				+ thumbHeight / 4f + getPaddingBottom());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + thumbHeight / 2f;
		int barHalf = Math.max(1, bgNormal.getIntrinsicHeight() / 2);
		float left = padding();
		float right = getWidth() - padding();
		float lowX = indexToX(progressLow);
		float highX = indexToX(progressHigh);

		bgNormal.setBounds((int) left, (int) cy - barHalf, (int) right, (int) cy + barHalf);
		bgNormal.draw(canvas);
		bgProgress.setBounds((int) lowX, (int) cy - barHalf, (int) highX, (int) cy + barHalf);
		bgProgress.draw(canvas);

		// 刻度文字
		if (money != null) {
			float baseline = cy + thumbHeight / 2f + thumbHeight / 4f - textPaint.getFontMetrics().ascent;
			for (int i = 0; i < money.length; i++) {
				canvas.drawText(money[i], indexToX(i), baseline, textPaint);
			}
		}

		drawThumb(canvas, lowX, cy);
		drawThumb(canvas, highX, cy);
	}

	private void drawThumb(Canvas canvas, float x, float cy) {
		thumb.setBounds((int) (x - thumbWidth / 2f), (int) (cy - thumbHeight / 2f),
				(int) (x + thumbWidth / 2f), (int) (cy + thumbHeight / 2f));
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
			float dLow = Math.abs(x - indexToX(progressLow));
			float dHigh = Math.abs(x - indexToX(progressHigh));
			if (dLow < dHigh || (dLow == dHigh && x < indexToX(progressLow))) {
				pressedThumb = THUMB_LOW;
			} else {
				pressedThumb = THUMB_HIGH;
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
				listener.onProgressChanged(this, minValue + progressLow * duration,
						minValue + progressHigh * duration, progressLow, progressHigh,
						maxValue, minValue);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveThumb(float x) {
		int index = xToIndex(x);
		if (pressedThumb == THUMB_LOW) {
			progressLow = Math.max(0, Math.min(index, progressHigh - 1));
		} else if (pressedThumb == THUMB_HIGH) {
			progressHigh = Math.min(getMaxIndex(), Math.max(index, progressLow + 1));
		}
		invalidate();
	}

	/**
	 * 滑块位置改变的回调。progressLow/progressHigh 是档位对应的值，
	 * mprogressLow/mprogressHigh 是档位序号（从0开始）。
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(SeekBarPressure seekBar, double progressLow,
				double progressHigh, int mprogressLow, int mprogressHigh,
				double max, double min);
	}
}
