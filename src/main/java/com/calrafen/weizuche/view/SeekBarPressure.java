/*
 * A two-thumb step bar inflated from layout, with optional text labels under each step. Without
 * labels its top step comes from the fixed 0 to 7 range; setMoney replaces that with one step per
 * label and pulls both thumbs back inside the new range. TwoThumbBar handles dragging, while this
 * class measures room for the thumb and label rows, draws the drawable-based tracks and labels,
 * and reports step values and indexes on release.
 */
package com.calrafen.weizuche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.calrafen.weizuche.R;

/**
 * 两个滑块的价格档位条（分时筛选）。档位 i 的值是 minValue + i * duration，
 * 有刻度文字（setMoney）时档位数等于文字个数。低档滑块始终比高档滑块至少低一档，
 * 松开手指时回调。
 */
public class SeekBarPressure extends TwoThumbBar {
	private final float minValue = 0;
	private final float maxValue = 7;
	private final float duration = 1; // 每档的值

	private Drawable bgNormal;
	private Drawable bgProgress;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String[] money;

	private OnSeekBarChangeListener listener;

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgNormal = getResources().getDrawable(R.drawable.seekbarpressure_bg_normal);
		bgProgress = getResources().getDrawable(R.drawable.seekbarpressure_bg_progress);
		thumb = getResources().getDrawable(R.drawable.seekbarpressure_thumb);
		thumbWidth = thumb.getIntrinsicWidth();
		thumbHeight = thumb.getIntrinsicHeight();

		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		// Starts with the whole range selected; maxStep() is 7 here because no labels are set yet.
		high = maxStep();
	}

	/**
	 * 设置每个档位下方显示的文字
	 */
	public void setMoney(String[] money) {
		this.money = money;
		// Five labels make maxStep 4, so a thumb sitting at 7 is pulled back to 4.
		low = Math.min(low, maxStep());
		high = Math.min(high, maxStep());
		requestLayout();
		invalidate();
	}

	public void setProgressLowInt(int progressLow) {
		low = clamp(progressLow);
		invalidate();
	}

	public void setProgressHighInt(int progressHigh) {
		high = clamp(progressHigh);
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	int maxStep() {
		if (money != null && money.length > 0) {
			return money.length - 1;
		}
		// Without labels this is round((7 - 0) / 1) = 7. With a single label maxStep is 0, which
		// TwoThumbBar treats as one fixed position.
		return Math.max(0, Math.round((maxValue - minValue) / duration));
	}

	/** 左右留白：放得下滑块和两端的文字 */
	@Override
	float padding() {
		float pad = super.padding();
		if (money != null) {
			for (String m : money) {
				// Half the widest label, so a label centered on the first or last step stays
				// inside the view; e.g. a 60px label with a 40px thumb makes the padding 30.
				pad = Math.max(pad, textPaint.measureText(m) / 2f);
			}
		}
		return pad;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Stacks top padding, the thumb, a gap of a quarter thumb, one line of text and bottom
		// padding; resolveSize then honours the parent's spec.
		int height = (int) (getPaddingTop() + thumbHeight + (fm.descent - fm.ascent)
				+ thumbHeight / 4f + getPaddingBottom());
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The track is centered on the thumb row at the top.
		float cy = getPaddingTop() + thumbHeight / 2f;
		// At least 1, so a track drawable with no intrinsic height still gets a 2px band.
		int barHalf = Math.max(1, bgNormal.getIntrinsicHeight() / 2);
		float left = padding();
		float right = getWidth() - padding();
		float lowX = stepToX(low);
		float highX = stepToX(high);

		bgNormal.setBounds((int) left, (int) cy - barHalf, (int) right, (int) cy + barHalf);
		bgNormal.draw(canvas);
		bgProgress.setBounds((int) lowX, (int) cy - barHalf, (int) highX, (int) cy + barHalf);
		bgProgress.draw(canvas);

		// 刻度文字
		if (money != null) {
			// ascent is negative, so subtracting it puts the top of the text a quarter thumb below
			// the thumbs' bottom edge, matching the gap reserved in onMeasure.
			float baseline = cy + thumbHeight / 2f + thumbHeight / 4f - textPaint.getFontMetrics().ascent;
			for (int i = 0; i < money.length; i++) {
				canvas.drawText(money[i], stepToX(i), baseline, textPaint);
			}
		}

		drawThumbs(canvas, cy);
	}

	@Override
	void onRelease() {
		if (listener != null) {
			// Values use minValue + step * duration even when labels set the step count: low 2 and
			// high 5 report 2.0 and 5.0 along with the indexes 2 and 5.
			listener.onProgressChanged(this, minValue + low * duration, minValue + high * duration,
					low, high, maxValue, minValue);
		}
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
