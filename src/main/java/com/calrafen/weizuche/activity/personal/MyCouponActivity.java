/*
 * Shows the user's coupons in a two-page ViewPager: page 0 is a CouponUnuseFragment and page 1 a
 * CouponUsedFragment, both put into list by initPager before the adapter reads it. The title's
 * coupon image button is fetched from TitleManager after showCoupon is given this activity as both
 * context and callback. That button switches pages and its image shows which page is current;
 * swiping updates the image the same way through onPageSelected. The title's right button opens
 * the zxing CaptureActivity scanner.
 */
package com.calrafen.weizuche.activity.personal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.zxing.client.android.CaptureActivity;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.fragment.coupon.CouponUnuseFragment;
import com.calrafen.weizuche.fragment.coupon.CouponUsedFragment;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.manager.TitleCallback;
import com.calrafen.weizuche.manager.TitleManager;
import com.calrafen.weizuche.tools.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Description : 我的兑换券
 * 
 */
public class MyCouponActivity extends BaseActivity implements TitleCallback {
	private ViewPager viewpager;
	private List<BaseFragment> list;
	private ImageButton ib_title;
	
	@Override
	protected int initContentView() {
		return R.layout.activity_coupon;
	}

	private void findView() {
		viewpager = (ViewPager) f(R.id.viewpager);
	}

	@Override
	public void initWidget() {
		findView();
		
		TitleManager.getInstance(this).showCoupon(this, this);
		ib_title = TitleManager.getInstance(this).getImageButtonTitle();
		// Must run before the adapter is set, since getCount and getItem read list.
		initPager();
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				fragmentManager) {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Fragment getItem(int index) {
				return list.get(index);
			}
			
			// Defers to PagerAdapter's default, which reports every item as unchanged, so the two
			// page positions are treated as fixed.
			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
		};
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the title image matching the page when the page changes by swipe; the null
				// check covers the case where TitleManager returned no button.
				switch (position) {
				case 0:
					if(null != ib_title){
						ib_title.setImageResource(R.drawable.coupon_unuse_checked);
					}
					break;
				case 1:
					if(null != ib_title){
						ib_title.setImageResource(R.drawable.coupon_used_checked);
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initPager() {
		list = new ArrayList<BaseFragment>();
		CouponUnuseFragment unuseFragment = new CouponUnuseFragment();
		CouponUsedFragment usedFragment = new CouponUsedFragment();
		list.add(unuseFragment);
		list.add(usedFragment);
	}

	@Override
	public void widgetClick(View v) {
		
	}

	@Override
	public void handler(View view) {
		switch (view.getId()) {
		case R.id.ib_coupon:
			T.showShort(MyCouponActivity.this, "使用过的/没有使用过的");
			// Toggles between the two pages: from page 0 it goes to page 1, and from any other
			// page back to 0. The matching image is set first, and the pager then scrolls with
			// animation.
			if(viewpager.getCurrentItem() == 0){
				ib_title.setImageResource(R.drawable.coupon_used_checked);
				viewpager.setCurrentItem(1,true);
			}else{
				ib_title.setImageResource(R.drawable.coupon_unuse_checked);
				viewpager.setCurrentItem(0,true);
			}
			break;
		case R.id.ibn_title_right:
			T.showShort(MyCouponActivity.this, "扫描二维码");
			startActivity(CaptureActivity.class);
			break;
		}
		
	}

	/**
	 * ViewPager的adapter
	 * 
	 */
	class CouponAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = list.get(position).getView();
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
