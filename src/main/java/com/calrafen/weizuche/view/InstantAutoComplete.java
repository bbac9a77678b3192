/*
 * Returning true from enoughToFilter bypasses the completion threshold for every text length, zero
 * included.
 */
package com.calrafen.weizuche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * 不用输入字符就能过滤、弹出提示列表的AutoCompleteTextView，
 * 文本为空时也能用 showDropDown() 显示全部提示。
 */
public class InstantAutoComplete extends AutoCompleteTextView {

	public InstantAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}
}
