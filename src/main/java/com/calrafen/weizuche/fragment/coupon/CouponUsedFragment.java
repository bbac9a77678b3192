package com.calrafen.weizuche.fragment.coupon;

import android.view.View;
import android.widget.ListView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.adapter.UsedCouponAdapter;
import com.calrafen.weizuche.bean.Coupon;
import com.calrafen.weizuche.manager.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists used coupons; the list handed to UsedCouponAdapter is created empty by initList and
 * nothing here adds to it.
 */
public class CouponUsedFragment extends BaseFragment {
	
	private ListView listview_coupon_used;
	
	private List<Coupon> list;

	@Override
	protected int initContentView() {
		return R.layout.layout_coupon_used;
	}
	
	private void setData() {
		initList();
		
		UsedCouponAdapter adapter = new UsedCouponAdapter(this, list);
		listview_coupon_used.setAdapter(adapter);
	}
	
	private void initList() {
		list = new ArrayList<Coupon>();
	}

	@Override
	public void onClick(View v) {
		
	}

}
