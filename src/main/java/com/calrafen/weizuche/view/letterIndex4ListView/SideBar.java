/*
 * Paints the 27 index letters in equal horizontal bands and maps each touch's y position to a
 * band. dispatchTouchEvent consumes every event, tracks the band under the finger in choose, and
 * reports each change to the listener and the dialog TextView. On release it clears choose, the
 * shading and the dialog. onDraw paints the chosen letter blue and bold.
 */
package com.calrafen.weizuche.view.letterIndex4ListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的A-Z字母索引。按住或滑动时回调当前字母(大写),并在中间的TextView里显示它。
 */
public class SideBar extends View {
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 当前按住的字母,-1为没有
	private int choose = -1;
	private Paint paint = new Paint();
	// 显示当前字母的浮层
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / letters.length;
		float density = getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
		// Text is 80% of a band but never above 14 dp, so letters stay small on a tall bar and
		// still fit on a short one.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * density));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
			paint.setFakeBoldText(i == choose);
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			float yPos = singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// With height 540 and y 30, 30 / 540 × 27 = 1.5, truncated to 1, which is "B". The cast
		// truncates toward zero, so y slightly above the top still gives 0; y at or past the
		// bottom gives 27 or more, dropped by the range check.
		final int c = (int) (event.getY() / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.argb(0x40, 0, 0, 0));
			// Only a move into a new band reports, so holding still on one letter does not repeat
			// the callback.
			if (oldChoose != c && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
