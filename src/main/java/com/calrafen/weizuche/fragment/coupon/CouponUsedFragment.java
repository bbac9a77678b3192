/*
 * Loads the used-coupon list once per fragment instance and then keeps it. onActivityCreated makes
 * the list, and every onResume binds a new UsedCouponAdapter to it and requests data only while it
 * is empty. The handler replaces the list's contents in place. Unlike the unused-coupon screen, a
 * reply with no coupons still clears the list and refreshes the adapter.
 */
package com.calrafen.weizuche.fragment.coupon;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.adapter.UsedCouponAdapter;
import com.calrafen.weizuche.bean.Coupon;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists used coupons: the server's couponList with status 2 fills the list handed to
 * UsedCouponAdapter, as CouponUnuseFragment fills the unused one.
 */
public class CouponUsedFragment extends BaseFragment {
	
	private ListView listview_coupon_used;
	
	private List<Coupon> list;
	private UsedCouponAdapter adapter;

	@Override
	protected int initContentView() {
		return R.layout.layout_coupon_used;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (list == null) {
			initList();
		}
		listview_coupon_used = (ListView) f(R.id.listview_coupon_used);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setData();
	}
	
	private void setData() {
		// Relies on onActivityCreated having created the list, which the lifecycle runs before
		// onResume. The reply is handled on this thread's looper, so it arrives only after adapter
		// is set below.
		if (list.size() == 0) reqNet();
		
		adapter = new UsedCouponAdapter(this, list);
		listview_coupon_used.setAdapter(adapter);
	}
	
	private void initList() {
		list = new ArrayList<Coupon>();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				String json = msg.obj.toString();
				L.i(this, json);
				if (JsonUtil.valid(json)) {
					String data = JsonUtil.getOriginData(json);
					if (data != null) {
						// Clearing first and notifying regardless means an empty reply empties the
						// view instead of leaving old rows. A parse that returns null counts as
						// empty.
						list.clear();
						List<Coupon> coupons = new Gson().fromJson(data, new TypeToken<ArrayList<Coupon>>() {}.getType());
						if (coupons != null) {
							list.addAll(coupons);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
	};
	
	private void reqNet() {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("userId", SPUtils.getString(getActivity(), "userId", ""));
		reqParams.put("status", "2");
		new NetAsyncTask(getActivity(), handler).execute(UrlValues.URL_COUPONS, reqParams);
	}

	@Override
	public void onClick(View v) {
		
	}

}
