/*
 * Shows the coupons returned for status 1 from UrlValues.URL_COUPONS, and on a tap hands the
 * chosen coupon back to the calling screen. onActivityCreated creates the coupon list once and
 * binds the views. Every onResume then binds a fresh UnuseCouponAdapter over that same list, and
 * requests data only while the list is empty. The handler refills the shared list in place and
 * notifies the adapter, so the list object the adapter holds must not be replaced.
 */
package com.calrafen.weizuche.fragment.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.adapter.UnuseCouponAdapter;
import com.calrafen.weizuche.bean.Coupon;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.AppManager;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.SPUtils;
import com.calrafen.weizuche.tools.T;
import com.calrafen.weizuche.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponUnuseFragment extends BaseFragment {
	
	private ListViewForScrollView listview4scroll_unuse;
	private EditText et_new_coupon_code;
	private Button btn_add_coupon;
	
	/**
	 * Created only when null, so a rebuilt view keeps the coupons already loaded, and setData
	 * sends no new request for them.
	 */
	private List<Coupon> list;
	private UnuseCouponAdapter adapter;

	@Override
	protected int initContentView() {
		return R.layout.layout_coupon_unuse;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (list == null) {
			list = new ArrayList<Coupon>();
		}
		findView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setData();
	}
	
	private void findView() {
		et_new_coupon_code = (EditText) f(R.id.et_new_coupon_code);
		btn_add_coupon = (Button) f(R.id.btn_add_coupon);
		listview4scroll_unuse = (ListViewForScrollView) f(R.id.listview4scroll_unuse);
	}
	
	protected void setData() {
		btn_add_coupon.setOnClickListener(this);
		
		// The request starts before the adapter exists. The handler processes messages on the
		// thread that created this fragment, so the reply cannot be handled until setData has
		// returned and set adapter.
		if (list == null || list.size() == 0) reqNet();
		
		adapter = new UnuseCouponAdapter(this, list);
		listview4scroll_unuse.setAdapter(adapter);
		listview4scroll_unuse.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Guards against an index past the end of the list, for example after a refill
				// made the list shorter.
				if (list == null || position >= list.size()) return;
				
				Intent intent = new Intent();
				Coupon coupon = list.get(position);
				if (coupon != null) {
					// The coupon goes back as a JSON string under the key "coupon" with result
					// code RESULT_CANCELED, and AppManager's finishActivity is called only after
					// the result is set.
					String couponStr = GsonUtils.getString(coupon);
					intent.putExtra("coupon", couponStr);
					getActivity().setResult(Activity.RESULT_CANCELED, intent);
					
					AppManager.getAppManager().finishActivity();
				}
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					String json = msg.obj.toString();
					L.i(this, json);
					if (JsonUtil.valid(json)) {
						String data = JsonUtil.getOriginData(json);
						if (data != null) {
							Gson gson = new Gson();
							// The list is cleared first, but it is refilled and the adapter
							// notified only when the parse yields at least one coupon.
							if (list.size() != 0) list.clear();
							
							List<Coupon> coupons = gson.fromJson(data, new TypeToken<ArrayList<Coupon>>() {}.getType());
							if (coupons != null && coupons.size() > 0) {
								list.addAll(coupons);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	private void reqNet() {
		Map<String, String> reqParams = new HashMap<String, String>();
		// A missing userId is sent as an empty string. Status is 1 here, where CouponUsedFragment
		// sends 2.
		String userId = SPUtils.getString(getActivity(), "userId", "");
		reqParams.put("userId", userId);
		reqParams.put("status", "1");
		L.i(this, "userId = " + userId + ", status = 1");
		new NetAsyncTask(getActivity(), handler).execute(UrlValues.URL_COUPONS, reqParams);
	}
	
	private void initList() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_coupon:
			T.showShort(getActivity(), "新增优惠劵");
			break;
		default:
			break;
		}
	}

}
