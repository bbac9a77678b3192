/*
 * Shows a four-page first-run guide. initWidget finds the views, builds four full-screen
 * ImageViews and hands them to a ViewPager through an adapter that attaches and detaches those
 * same prebuilt views. The enter button is visible only on the last page. Tapping it stores
 * "showed_guide" through SPUtils, opens HomeActivity and finishes this screen.
 */
package com.calrafen.weizuche.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.tools.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	private ViewPager vp;
	private List<View> imageViews;
	private Button btn_enter;
	@Override
	protected int initContentView() {
		return R.layout.activity_guide;
	}
	
	public void findView(){
		vp=(ViewPager) f(R.id.vp);
		btn_enter=(Button) f(R.id.btn_enter);
	}
	
	@Override
	public void initWidget() {
		findView();
		btn_enter.setOnClickListener(this);
		// The list is created before initImageView fills it and before the adapter is set, because
		// getCount reads its size.
		imageViews=new ArrayList<View>();
		initImageView();
		MyPagerAdapter pagerAdapter=new MyPagerAdapter();
		vp.setAdapter(pagerAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Index 3 is the last of the four pages built in initImageView, so this number and
				// that list must change together.
				if(position==3) btn_enter.setVisibility(View.VISIBLE);
				else btn_enter.setVisibility(View.GONE);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	private void initImageView(){
		ImageView imageView=new ImageView(this);
		imageView.setBackgroundResource(R.drawable.g1);
		
		ImageView imageView2=new ImageView(this);
		imageView2.setBackgroundResource(R.drawable.g2);
		
		ImageView imageView3=new ImageView(this);
		imageView3.setBackgroundResource(R.drawable.g3);
		
		ImageView imageView4=new ImageView(this);
		imageView4.setBackgroundResource(R.drawable.g4);
		imageView4.setOnClickListener(this);
		
		imageViews.add(imageView);
		imageViews.add(imageView2);
		imageViews.add(imageView3);
		imageViews.add(imageView4);
	}
	class MyPagerAdapter extends PagerAdapter{
		
		/**
		 * The view is only detached from the pager. It stays in imageViews so instantiateItem can
		 * attach it again when the page comes back.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager vp = (ViewPager) container;
			View view = imageViews.get(position);
			vp.removeView(view);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPager pager = (ViewPager) container;
			// Each page is a prebuilt view, and the view itself is returned as the page key, which
			// isViewFromObject matches by identity.
			View view = imageViews.get(position);
			pager.addView(view);
			return view;
		}
		
		@Override
		public int getCount() {
			return imageViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter:
			// The flag is written only when it is not already true; either way HomeActivity opens
			// and finish removes the guide.
			if(SPUtils.getBoolean(getApplicationContext(), "showed_guide", false)==false){
				SPUtils.saveBoolean(getApplicationContext(), "showed_guide", true);
			}
			startActivity(HomeActivity.class);
			finish();
			break;
		default:
			break;
		}
		
	}

}
