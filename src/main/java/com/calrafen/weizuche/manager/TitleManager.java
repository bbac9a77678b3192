/*
 * Drives the shared title bar of whichever activity last called getInstance or init: a centre
 * text, left and right text buttons, left and right image buttons and a coupon button. Each show
 * method first calls hiddenTitle to reset visibility, then shows only the widgets that layout
 * needs and binds their clicks to the given TitleCallback objects or to this class, whose onClick
 * calls AppManager's finishActivity. Widgets are held on the singleton, so getInstance must run
 * with an activity whose layout contains R.id.title before any show method.
 */
package com.calrafen.weizuche.manager;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrafen.weizuche.R;

/**
 * 标题的管理
 */
public class TitleManager implements View.OnClickListener{
	private static TitleManager instance = new TitleManager();
	private View title;

	/**
	 * 标题
	 */
	private TextView tv_title;
	/**
	 * 标题的左右按钮文本
	 */
	private TextView tv_title_left;
	private TextView tv_title_right;
	/**
	 * 标题图片按钮
	 */
	private ImageButton ibn_title_left;
	private ImageButton ibn_title_right;
	private ImageButton ib_coupon;

	private BaseActivity activity;

	private TitleManager() {

	}

	public static TitleManager getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new TitleManager();
			instance.activity = activity;
			instance.init(activity);
		} else if (instance != null ) {
			instance.init(activity);
		}
		return instance;
	}
	
	public TextView getRightText()
	{
		return this.tv_title_right;
	}

	/**
	 * 初始化标题的相关属性
	 * @param activity
	 */
	public void init(BaseActivity activity) {
		this.activity = activity;
		title = activity.findViewById(R.id.title);
		// If the activity has no title view, the widget fields keep whatever an earlier activity's
		// init found.
		if (title != null) {
			tv_title = (TextView) title.findViewById(R.id.tv_title);
			tv_title_left = (TextView) title.findViewById(R.id.tv_title_left);
			ibn_title_left = (ImageButton) title.findViewById(R.id.ibn_title_left);
			tv_title_right = (TextView) title.findViewById(R.id.tv_title_right);
			ibn_title_right = (ImageButton) title.findViewById(R.id.ibn_title_right);
			ib_coupon = (ImageButton)title.findViewById(R.id.ib_coupon);
		}
	}
	public ImageButton getImageButtonTitle(){
		return ib_coupon;
	}

	/**
	 * 显示标题文字，隐藏标题栏两侧的按钮
	 */
	public void hiddenTitle() {
		// Only visibility changes; click listeners bound by an earlier layout stay attached to the
		// hidden widgets.
		tv_title.setVisibility(View.VISIBLE);
		tv_title_left.setVisibility(View.INVISIBLE);
		tv_title_right.setVisibility(View.INVISIBLE);
		ibn_title_left.setVisibility(View.INVISIBLE);
		ibn_title_right.setVisibility(View.INVISIBLE);
		ib_coupon.setVisibility(View.INVISIBLE);
	}
	
	/**
	 *  显示优惠券
	 * @param tcTitle
	 * @param qrcodeCallback
	 */
	public void showCoupon(final TitleCallback tcTitle,final TitleCallback qrcodeCallback){
		hiddenTitle();
		// The centre text is hidden, and the left text button, bound to this class, acts as the
		// back action.
		tv_title.setVisibility(View.INVISIBLE);
		tv_title.setText(R.string.back);
		tv_title_left.setVisibility(View.VISIBLE);
		tv_title_left.setOnClickListener(this);
		ib_coupon.setVisibility(View.VISIBLE);
		ib_coupon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				tcTitle.handler(v);
			}
		});
		ibn_title_right.setVisibility(View.VISIBLE);
		ibn_title_right.setImageResource(R.drawable.qrcode);
		ibn_title_right.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				qrcodeCallback.handler(v);
			}
		});
		
		
	}
	/**
	 *  显示右边按钮
	 * @param resId
	 * @param imgResId
	 * @param tc
	 */
	public void showRightBtn(int resId,int imgResId,final TitleCallback tc){
		hiddenTitle();
		tv_title.setText(resId);
		ibn_title_right.setVisibility(View.VISIBLE);
		ibn_title_right.setImageResource(imgResId);
		ibn_title_right.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				tc.handler(v);
			}
		});
	}
	public void showBack(int resId){
		this.showBack(resId,null);
	}
	public void showBack(int resId,final TitleCallback callback){
		hiddenTitle();
		tv_title.setText(resId);
		tv_title_left.setVisibility(View.VISIBLE);
		if(callback==null){
			// With no callback the press reaches onClick below, which calls AppManager's
			// finishActivity.
			tv_title_left.setOnClickListener(this);
		}else{
			tv_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Passes the left text view itself rather than the click argument; both are
					// the same view here.
					callback.handler(tv_title_left);
				}
			});
		}
	}

	/**
	 * 设置右边标题信息
	 */
	@SuppressLint("NewApi")
	public void showRightBar(int titleResId, int rTitleResId, final TitleCallback tc) {
		hiddenTitle();
		tv_title.setVisibility(View.VISIBLE);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title.setText(titleResId);
		tv_title_right.setText(rTitleResId);
		// Clears any left, top, right or bottom icons so only the text shows.
		tv_title_right.setCompoundDrawables(null, null, null, null);
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tc.handler(tv_title_right);
			}
		});
	}

	@SuppressLint("NewApi")
	public void showFilter(final TitleCallback tc) {
		// showBack already binds the left text to this class; only the right side is added here.
		showBack(R.string.condition_filter);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.reset);
		tv_title_right.setCompoundDrawables(null, null, null, null);
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tc.handler(v);
			}
		});
	}
	
	public void showFilter(final TitleCallback callback,final TitleCallback tc) {
		showBack(R.string.condition_filter);
		tv_title_left.setVisibility(View.VISIBLE);
		// Replaces the listener showBack just set when a callback is given; null keeps the default
		// from onClick.
		if(callback==null){
			tv_title_left.setOnClickListener(this);
		}else{
			tv_title_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					callback.handler(tv_title_left);
				}
			});
		}
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setText(R.string.reset);
		tv_title_right.setCompoundDrawables(null, null, null, null);
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tc.handler(v);
			}
		});
	}
	/**
	 * 租车列表上的按钮
	 */
	@SuppressLint("NewApi")
	public void showRentListTitle(final TitleCallback tcLeft,final TitleCallback tcRight) {
		hiddenTitle();
		tv_title.setText(R.string.weizuche);
		ibn_title_left.setVisibility(View.VISIBLE);
		ibn_title_left.setImageResource(R.drawable.loc);
		ibn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tcLeft.handler(v);
			}
		});
		ibn_title_right.setVisibility(View.VISIBLE);
		ibn_title_right.setImageResource(R.drawable.filter);
		ibn_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tcRight.handler(v);
			}
		});
	}

	/**
	 * 显示标题和图片
	 */
	@SuppressLint("NewApi")
	public void showMapTitle() {
		hiddenTitle();
		tv_title.setText(R.string.weizuche);
		ibn_title_left.setVisibility(View.VISIBLE);
		ibn_title_left.setImageResource(R.drawable.to_list);
		ibn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls AppManager's finishActivity directly instead of a callback.
				AppManager.getAppManager().finishActivity();
			}
		});
		tv_title_right.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置头部标题
	 * @param str
	 */
	public void setTitle(String str){
		// Changes only the text, leaving every button as the previous layout set it; the int
		// overload below resets the buttons first.
		tv_title.setText(str);
	}
	public void setTitle(int resId){
		hiddenTitle();
		tv_title.setText(resId);
	}
	
	/**
	 * 显示意见标题
	 */
	public void showOpinionTitle(){
		showBack(R.string.opinion);
		ibn_title_right.setVisibility(View.VISIBLE);
		// The activity itself is the listener, so BaseActivity must implement
		// View.OnClickListener.
		ibn_title_right.setImageResource(R.drawable.dui);
		// 点击对勾交给界面的 widgetClick 发送意见
		ibn_title_right.setOnClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		// Only the left text button is handled; other views bound to this listener do nothing.
		switch (v.getId()) {
		case R.id.tv_title_left:
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}
}
