/*
 * Shows the user's orders in one list that a checkbox switches between current orders (orderType
 * 1, unchecked) and history orders (orderType 2, checked). Each parsed reply is cached per type,
 * so switching back copies the cache into orderList without a request, and onPause drops both
 * caches. Requests start from onResume only when MainActivity.mainPage is ORDER_MANAGE, from a
 * switch to a type with no cache, or from a tap on the failure prompt. The handler passes replies
 * for the chosen type to responseOrder, which fills orderList and has loadStatus choose between
 * the list layout and the prompt layout.
 */
package com.calrafen.weizuche.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.MainActivity;
import com.calrafen.weizuche.activity.order.OrderDetailActivity;
import com.calrafen.weizuche.adapter.OrderAdapter;
import com.calrafen.weizuche.bean.OrderBean;
import com.calrafen.weizuche.constant.StrValues;
import com.calrafen.weizuche.constant.UrlValues;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.manager.BaseFragment;
import com.calrafen.weizuche.manager.MainSelect;
import com.calrafen.weizuche.net.JsonUtil;
import com.calrafen.weizuche.net.NetAsyncTask;
import com.calrafen.weizuche.tools.GsonUtils;
import com.calrafen.weizuche.tools.L;
import com.calrafen.weizuche.tools.S;
import com.calrafen.weizuche.tools.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManageFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{
	
	private OrderAdapter adapter;
	private ListView lv_order;
	private CheckBox cb_order;
	private Activity mActivity;
	
	private LinearLayout success_layout;
	private View layout_no_network;
	private TextView no_data_prompt_tv;

	/**
	 * True means current orders. It decides both the orderType sent and which replies the handler
	 * accepts.
	 */
	private boolean isCurrentOrderList = true;
	/**
	 * Null means that type has not been loaded yet. An empty list means it was loaded and has no
	 * orders.
	 */
	private List<OrderBean> tmp4CurrentOrders = null, tmp4HistoryOrders = null;
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj == null) {
					T.showShort(StrValues.ERR_NO_NET);
					return;
				}
				
				String json = msg.obj.toString();
				// A reply for the order type no longer chosen is dropped; choosing it again requests it.
				if (isCurrentOrderList != "1".equals(msg.getData().getString(NetAsyncTask.SIGN))) return;
				responseOrder(json);
				break;
			default:
				break;
			}
		};
	};
	
	private void findView() {
		lv_order = (ListView) f(R.id.lv_order);
		cb_order = (CheckBox) f(R.id.cb_order);
		cb_order.setOnCheckedChangeListener(this);
		
		success_layout = (LinearLayout) f(R.id.success_layout);
		layout_no_network = f(R.id.layout_no_network);
		no_data_prompt_tv = layout_no_network.findViewById(R.id.no_data_prompt_tv);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A fresh orderList, adapter and request are made only when the order page is the selected
		// main page. Otherwise onResume rebuilds nothing.
		if (MainActivity.mainPage == MainSelect.ORDER_MANAGE) {
			orderList = new ArrayList<OrderBean>();
			adapter = new OrderAdapter(this, orderList);
			lv_order.setAdapter(adapter);
			lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					// Reads the orderList field at click time, so it indexes the list the latest
					// onResume created. The host activity must be a BaseActivity for the cast.
					OrderBean orderBean = orderList.get(position);
					String orderBeanStr = GsonUtils.getString(orderBean);
					bundle.putString("orderBean", orderBeanStr);
					((BaseActivity)mActivity).startActivity(OrderDetailActivity.class, bundle);
				}	
			});
			
			reqNet();
		}
	}
	
	public void reqNet() {
		Map<String, String> reqParams = new HashMap<String, String>();
		if (isCurrentOrderList) reqParams.put("orderType", "1");	/** 当前订单，传1，  历史订单，传2*/
		else reqParams.put("orderType", "2");
		// The orderType is copied under NetAsyncTask.SIGN. For example, if type 2 is requested and
		// the user switches back to current, the handler compares the reply's "2" with
		// isCurrentOrderList and drops the reply.
		reqParams.put(NetAsyncTask.SIGN, reqParams.get("orderType"));
		
		new NetAsyncTask(mActivity, handler).execute(UrlValues.URL_ORDERS, reqParams);
	}
	
	private void responseOrder(String json) {
		// An empty reply clears the rows and shows a tap-to-retry prompt. A reply that fails
		// JsonUtil.valid, or has empty data, changes nothing.
		if (S.isEmpty(json)) {
			if (orderList != null) {
				if (orderList.size() > 0) orderList.clear();
				adapter.notifyDataSetChanged();
				
				load_prompt = "加载失败,点击重新加载";
				loadStatus(FAILURE);
			}
		} else {
			L.i(this, json);
			if (JsonUtil.valid(json)) {
				String data = JsonUtil.getOriginData(json);
				if (!S.isEmpty(data)) {
					L.i(this, data);
					
					if (orderList != null) {
						if (orderList.size() > 0) orderList.clear();

						Gson gson = new Gson();
						List<OrderBean> orderListTmp = gson.fromJson(data, new TypeToken<ArrayList<OrderBean>>() {}.getType());
						
						// The cache slot and prompt follow isCurrentOrderList, which the handler has
						// matched to the type the reply was requested for.
						if (isCurrentOrderList) {
							tmp4CurrentOrders = orderListTmp;
							load_prompt = "暂无当前订单";
						} else {
							tmp4HistoryOrders = orderListTmp;
							load_prompt = "暂无历史订单";
						}
						
						// A null parse leaves the cache slot null, so the next switch to this type
						// requests again. An empty list is cached and later shown as NO_DATA.
						if (orderListTmp != null && orderListTmp.size() > 0) {
							orderList.addAll(orderListTmp);
							adapter.notifyDataSetChanged();
							
							loadStatus(SUCCESS);
						} else loadStatus(NO_DATA);
					}
				}
			}
		}
	}
	
	@Override
	protected int initContentView() {
		return R.layout.layout_order_manage;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private List<OrderBean> orderList = new ArrayList<OrderBean>();
	private String load_prompt = "";
	private int SUCCESS = 0;
	private int NO_DATA = 1;
	private int FAILURE = 2;
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == null || orderList == null) return;
		
		if (orderList.size() > 0) orderList.clear();
		// A checkbox state restored before onResume reaches here before the adapter exists.
		if (adapter != null) adapter.notifyDataSetChanged();
		
		// Each switch starts from the list layout with no retry listener, so a non-empty cache
		// only needs its rows copied in.
		layout_no_network.setVisibility(View.GONE);
		layout_no_network.setOnClickListener(null);
		success_layout.setVisibility(View.VISIBLE);
		
		if (isChecked) {
			isCurrentOrderList = false;
			load_prompt = "暂无历史订单";
			
			if (tmp4HistoryOrders != null) {
				// If history was loaded once with zero orders, its cache is an empty list, so
				// checking the box again shows the history prompt at once and sends no request.
				if (tmp4HistoryOrders.size() == 0) {
					loadStatus(NO_DATA);
					return;
				}
				
				orderList.clear();
				orderList.addAll(tmp4HistoryOrders);
				adapter.notifyDataSetChanged();
			} else {
				reqNet();
			}
		} else {
			isCurrentOrderList = true;
			load_prompt = "暂无当前订单";
			
			if (tmp4CurrentOrders != null) {
				if (tmp4CurrentOrders.size() == 0) {
					loadStatus(NO_DATA);
					return;
				}
				
				orderList.clear();
				orderList.addAll(tmp4CurrentOrders);
				adapter.notifyDataSetChanged();
			} else {
				reqNet();
			}
		}
	}
	
	/**
	 * The status is compared against the values 0, 1 and 2, and any other value changes nothing.
	 * NO_DATA and FAILURE both show load_prompt, so callers set it first.
	 */
	private void loadStatus(int status) {
		if (status == SUCCESS) {
			success_layout.setVisibility(View.VISIBLE);
			layout_no_network.setVisibility(View.GONE);
		} else if (status == NO_DATA) {
			layout_no_network.setVisibility(View.VISIBLE);
			success_layout.setVisibility(View.GONE);
			no_data_prompt_tv.setCompoundDrawables(null, null, null, null);
			no_data_prompt_tv.setText(load_prompt);
		} else if (status == FAILURE) {
			success_layout.setVisibility(View.GONE);
			layout_no_network.setVisibility(View.VISIBLE);
			no_data_prompt_tv.setText(load_prompt);
			
			// The retry listener requests whichever type is chosen when tapped. It stays installed
			// until onCheckedChanged removes it.
			layout_no_network.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					reqNet();
					layout_no_network.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Only sets the flag used by the next reqNet and the handler's check. It does not move the
	 * checkbox or start a request.
	 */
	public void setCurrentOrderList(boolean isCurrentOrderList) {
		this.isCurrentOrderList = isCurrentOrderList;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The caches are the parsed lists, while orderList holds copies of their elements, so
		// clearing the caches leaves the rows on screen.
		if (tmp4CurrentOrders != null) {
			tmp4CurrentOrders.clear();
			tmp4CurrentOrders = null;
		}
		if (tmp4HistoryOrders != null) {
			tmp4HistoryOrders.clear();
			tmp4HistoryOrders = null;
		}
	}
	
}
