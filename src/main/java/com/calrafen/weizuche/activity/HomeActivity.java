/*
 * Home screen with an auto-scrolling banner and five tiles. Each tile sets MainActivity.mainPage
 * and opens MainActivity; the personal and order tiles open LoginActivity instead while the
 * "isLogin" preference is false. The banner adapter reports Integer.MAX_VALUE pages and maps each
 * position onto one of two copies of each image. It starts at a high position so the user can
 * swipe both ways. mHandler advances one page every 3000 ms and reposts itself until onDestroy
 * removes its message. Leaving takes two back presses within 3 s, tracked by lastBackPress and a
 * reset message on a second handler.
 */
package com.calrafen.weizuche.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.baidu.mapapi.SDKInitializer;
import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.personal.LoginActivity;
import com.calrafen.weizuche.ani.CubeTransformer;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;

import java.lang.reflect.Field;

public class HomeActivity extends BaseActivity {
	private RelativeLayout rl_self_dirve,rl_divide_time,rl_personal,rl_proxy_drive,rl_order_manage;
	private ImageView iv_logo;
	private ViewPager viewpager_ad;//滚动图片
	private ViewGroup group;
	private ImageView [] tips;
	private int[] imgIdArray;
	
	@Override
	protected int initContentView() {
		SDKInitializer.initialize(getApplicationContext());
		return R.layout.activity_home3;
	}
	
	@Override
	public void initWidget() {
		// findView must run first because group and viewpager_ad are used throughout the rest of
		// this method.
		findView();
		initAdImages();
		//测试图片集合
				imgIdArray=new int []{R.drawable.banner,R.drawable.banner2};
				//创建要滚动的小点
				tips=new ImageView[imgIdArray.length];
				// With the two banner images set here the dots are shown; a single image would
				// hide them and, in the touch listener below, block swiping.
				if(imgIdArray.length<=1){//如果图片数组长度为1，则不显示滚动小点
					group.setVisibility(View.GONE);
				}
				
				for(int i=0;i<tips.length;i++){
					ImageView imageView=new ImageView(this);
					// Each dot is 10 by 10 pixels and only the first starts focused, matching the
					// starting page chosen below.
					imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10));
					tips[i]=imageView;
					if(i==0){
						tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
					}else{
						tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
					group.addView(imageView);
				}
				
				// Two copies of each image exist because a View can have only one parent, and the
				// pager keeps neighbouring pages attached. With two images, positions 101, 102 and
				// 103 map (copy = position/2%2, image = position%2) to copy 0 image 1, copy 1
				// image 0 and copy 1 image 1, three distinct views.
				mImageViews=new ImageView[2][];
				/*************构建图片***********/
				
					mImageViews[0]= new ImageView[imgIdArray.length];//给索引为0的数组构建图片
					mImageViews[1]= new ImageView[imgIdArray.length];//给索引为1的数组构建图片
				
				for (int i = 0; i < mImageViews.length; i++) {
					for (int j = 0; j < mImageViews[i].length; j++) {
						ImageView iv=new ImageView(this);
						iv.setBackgroundResource(imgIdArray[j]);//给每张图片添加背景
						mImageViews[i][j]=iv;//先保存，稍后在添加到布局文件
						Log.i("TwoActivity_WY", i+","+j+"\t");
					}
				}
				/*************构建图片***********/
				
				
				viewpager_ad.setAdapter(new MyAdapter());
				viewpager_ad.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						//获得当前图片张数
						int selectItemsIndex=position%imgIdArray.length;
						setImageBackground(selectItemsIndex);
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				});
				
				//ViewPager基本使用----循环滚动图片----OnTouchListener滑动
				viewpager_ad.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes the touch, so the pager cannot be swiped when
						// there are zero or one images.
						if(imgIdArray.length==0||imgIdArray.length==1){
							return true;//拦截事件处理
						}else{
							return false;//不拦截
						}
						
					}
				});
				
				//设置当前viewpager滚动到第几张了
				viewpager_ad.setCurrentItem(imgIdArray.length*50);
				
				// Auto-scroll is only started when there is more than one image to cycle through.
				if (imgIdArray.length>1) {
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
				}

		rl_self_dirve.setOnClickListener(this);
		rl_divide_time.setOnClickListener(this);
		rl_personal.setOnClickListener(this);
		rl_proxy_drive.setOnClickListener(this);
		rl_order_manage.setOnClickListener(this);
	}

	private void setImageBackground(int selectItemsIndex) {
		for(int i=0;i<tips.length;i++){
			if(i==selectItemsIndex){
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	
	public void findView(){
		viewpager_ad=(ViewPager) f(R.id.viewpager_ad);
		group=(ViewGroup) findViewById(R.id.viewGroup);
		viewpager_ad.setPageTransformer(true, cube);
		rl_self_dirve=(RelativeLayout) f(R.id.rl_self_dirve);
		rl_divide_time=(RelativeLayout) f(R.id.rl_divide_time);
		rl_personal=(RelativeLayout) f(R.id.rl_personal);
		rl_proxy_drive=(RelativeLayout) f(R.id.rl_proxy_drive);
		rl_order_manage=(RelativeLayout) f(R.id.rl_order_manage);
		
	}
	
	private void initAdImages(){
		iv_logo=(ImageView) f(R.id.iv_logo);
		 if(S.isEmpty(MyApplication.comCode)){
				iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.title10));
			}else if("PD00001".equals(MyApplication.comCode)){
				iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.pangda_title));
			}else if("JK00001".equals(MyApplication.comCode)){
				iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.jike_title));
			}else if("ZJ00001".equals(MyApplication.comCode)){
				iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.zhongjin_title));
			}else if("LB00001".equals(MyApplication.comCode)){
				iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.laobing_title));
			}else if("KH00001".equals(MyApplication.comCode)){
				iv_logo.setImageDrawable(getResources().getDrawable(R.drawable.kaihua_title));
			}
	}

	@Override
	public void widgetClick(View v) {
		// Read on every click, so a login finished elsewhere is picked up on the next tap.
		boolean isLogin = SPUtils.getBoolean(getApplicationContext(), "isLogin", false);
		switch (v.getId()) {
		case R.id.rl_self_dirve:
			// The static target page is assigned before startActivity, so the value is in place
			// when MainActivity is launched.
			MainActivity.mainPage = MainSelect.SELF_DRIVE;
			startActivity(MainActivity.class);
			break;
		case R.id.rl_divide_time:
			MainActivity.mainPage = MainSelect.DIVIDE_TIME;
			startActivity(MainActivity.class);
			break;
		case R.id.rl_personal:
			if (!isLogin) {
				startActivity(LoginActivity.class);
			} else {
				MainActivity.mainPage = MainSelect.PERSONAL_CENTER;
				startActivity(MainActivity.class);
			}
			break;
		case R.id.rl_proxy_drive:
			MainActivity.mainPage = MainSelect.PROXY_DRIVE;
			startActivity(MainActivity.class);
			break;
		case R.id.rl_order_manage:
			if (!isLogin) {
				startActivity(LoginActivity.class);
			} else {
				MainActivity.mainPage = MainSelect.ORDER_MANAGE;
				startActivity(MainActivity.class);
			}
			break;
		default:
			break;
		}

	}
	
	private long lastBackPress = -1;

	@Override
	public void onBackPressed() {
		handleBack();
	}

	public void handleBack() {

		// A value of zero or less means no recent press. Example: a first press at t shows the
		// toast, and a second press before t+3 s exits. Otherwise the reset message sets -1 at t+3
		// s and the next press shows the toast again.
		if (lastBackPress <= 0) {
			T.showLong(getApplicationContext(), R.string.quit_app);
			lastBackPress = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - lastBackPress < 3 * 1000) {
				super.onBackPressed();
				AppManager.getAppManager().finishAllActivity();
				return;
			} else {
				lastBackPress = System.currentTimeMillis();
			}
		}

		// Each press that does not exit posts a message that, 3 seconds later, clears
		// lastBackPress through the handler below.
		handler.sendMessageDelayed(Message.obtain(), 3 * 1000);
	}

	/**
	 * Any message reaching this handler clears the timer; only the delayed reset from handleBack
	 * is sent to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			lastBackPress = -1;
		};
	};
	
	private ImageView[][] mImageViews;
	private static final int MSG_CHANGE_PHOTO = 1;
	private static final int PHOTO_CHANGE_TIME = 3000;
	//自定义循环滚动的handler   需要重写dispatchMessage里面的handler
	private Handler mHandler=new Handler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what){
			case MSG_CHANGE_PHOTO://切换到下一张图片
				//调用Scroller做动画
				try {
					Field field=ViewPager.class.getDeclaredField("mScroller");
					//反射机制调用私有变量
					field.setAccessible(true);//设置让虚拟机访问了
					
					field.set(viewpager_ad, new MyScroller(HomeActivity.this));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				
				int item=viewpager_ad.getCurrentItem();
				viewpager_ad.setCurrentItem(++item);
				// Reposting from inside the handler makes a self-sustaining loop with one message
				// pending at a time.
				mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
				
				break;
			}
			// Other message codes pass straight to the base dispatch.
			super.dispatchMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// The banner stops with the screen; its message would otherwise keep reposting itself.
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
		super.onDestroy();
	}
	
	public class MyAdapter extends PagerAdapter {
		
		public int getCount() {
			// A practically endless page count lets the banner keep moving forward; positions are
			// reduced with modulo to real images.
			return Integer.MAX_VALUE;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// With one image every position maps to image 0, and the copy is still chosen by
			// position % 2.
			if(imgIdArray.length==1){
				((ViewPager) container).removeView(mImageViews[position/imgIdArray.length%2][0]);
			}else{
				((ViewPager) container).removeView(mImageViews[position/imgIdArray.length%2][position%imgIdArray.length]);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView view;
			if(imgIdArray.length==1){
				((ViewPager) container).addView(mImageViews[position/imgIdArray.length%2][0]);
				view=mImageViews[position/imgIdArray.length%2][0];
			}else{
				((ViewPager) container).addView(mImageViews[position/imgIdArray.length%2][position%imgIdArray.length], 0);
				view=mImageViews[position/imgIdArray.length%2][position%imgIdArray.length];
			}
			return view;
		}

	}
	/**
	 * Initialized when the activity is constructed, so it already exists when findView passes it
	 * to setPageTransformer.
	 */
	CubeTransformer cube=new CubeTransformer();
	
	
	/**
	 * 自定义scroller   调整滚动的速率
	 * 
	 */
	public class MyScroller extends Scroller{

		/**
		 * Decelerates toward the target page. Once installed, every scroll started through it
		 * lasts 800 ms whatever duration ViewPager requests, including swipe settles.
		 */
		public MyScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}
		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, 800);
		}
		
	}

}
