/*
 * A row view with an icon and a label. Both are set from FirstPageButton attributes when the view
 * is inflated from XML, and the setters can change them afterwards.
 */
package com.calrafen.weizuche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.weizuche.R;

public class ItemPersonalView extends LinearLayout {
	private ImageView imageView;
	private TextView textView;
	
	/**
	 * When the view is built from code, attrs is null, so the icon and the label both take their
	 * defaults.
	 */
	public ItemPersonalView(Context context) {
		this(context, null);
	}
	public ItemPersonalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 加载布局
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.item_personal, this,
				true);
		
		imageView = (ImageView) findViewById(R.id.iv_logo);
		textView = (TextView) findViewById(R.id.tv_info);
		TypedArray typed = context.obtainStyledAttributes( attrs, R.styleable.FirstPageButton);
		// A missing src falls back to R.drawable.first_divide_time, and a missing text falls back
		// to R.string.divide_time.
		int srcID = typed.getResourceId(R.styleable.FirstPageButton_src, R.drawable.first_divide_time);
		imageView.setImageResource(srcID);
		int textID = typed.getResourceId(R.styleable.FirstPageButton_text, R.string.divide_time);
		textView.setText(textID);
		// The TypedArray is recycled only after both values are read; it must not be used after
		// this call.
		typed.recycle();
		
		
	}
	
	public void setImageResource (int resId){
		imageView.setImageResource(resId);
	}
	public void setTextViewColor (int color){
		textView.setTextColor(color);
	}
	public void setTextViewText(String text){
		textView.setText(text);
	}
}
