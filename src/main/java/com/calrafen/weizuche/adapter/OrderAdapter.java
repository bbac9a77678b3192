/*
 * Fills item_order rows for OrderManageFragment from a list of OrderBean, showing the car picture,
 * order number, station, amount, status and pick-up and return dates. Inflation and image loading
 * both go through the fragment's activity, so rows are built only while the fragment has one.
 * Recycled rows keep their view lookups in a ViewHolder stored as the view tag, and each bind
 * rewrites every field.
 */
package com.calrafen.weizuche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.OrderBean;
import com.calrafen.weizuche.fragment.main.OrderManageFragment;
import com.calrafen.weizuche.net.imgload.ImageLoader;
import com.calrafen.weizuche.tools.S;

import java.util.List;

public class OrderAdapter extends BaseAdapter{
	private List<OrderBean> orderList;
	private OrderManageFragment fragment;
	public OrderAdapter(OrderManageFragment orderManageFragment,List<OrderBean> orderList){
		this.orderList = orderList;
		this.fragment = orderManageFragment;
	}
	
	@Override
	public int getCount() {
		// Zero rows for a null or empty list.
		return orderList!=null && orderList.size()>0?orderList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows inflate and look up their views; recycled ones reuse the holder from their
		// tag.
		if(convertView==null){
			convertView = View.inflate(fragment.getActivity(), R.layout.item_order, null);
			holder = new ViewHolder();
			
			holder.iv_car = convertView.findViewById(R.id.iv_car);
			holder.tv_car_name = convertView.findViewById(R.id.tv_car_name);
			holder.tv_shop_loc = convertView.findViewById(R.id.tv_shop_loc);
			holder.tv_status = convertView.findViewById(R.id.tv_status);
			holder.tv_amount = convertView.findViewById(R.id.tv_amount);
			holder.tv_pickCarDate = convertView.findViewById(R.id.tv_pickCarDate);
			holder.tv_rtnCarDate = convertView.findViewById(R.id.tv_rtnCarDate);
			
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrderBean orderBean = orderList.get(position);
		// A null entry skips all of the binding below.
		if(orderBean!=null){
			// An empty carPic shows the default picture, and each text field falls back to a "-"
			// placeholder, so a recycled row never shows another order's car or text.
			ImageLoader.getInstance(fragment.getActivity().getApplicationContext()).displayImage(orderBean.carPic, holder.iv_car,R.drawable.default_car_small);
			// A present order number gets the "订单号:" label; an empty one is replaced by the "-"
			// placeholder under the same label.
			if(!S.isEmpty(orderBean.orderNumber)){
				holder.tv_car_name.setText("订单号:"+orderBean.orderNumber);
			} else holder.tv_car_name.setText("订单号:-");
			
			if(!S.isEmpty(orderBean.stationName)){
				holder.tv_shop_loc.setText("网点 :"+orderBean.stationName);
			} else holder.tv_shop_loc.setText("网点名:-");
			
			if(!S.isEmpty(orderBean.orderAmount)){
				// An amount of "120" shows as "120元"; unlike the other present fields it carries
				// no leading label.
				holder.tv_amount.setText(orderBean.orderAmount+"元");
			} else holder.tv_amount.setText("总额:-");
			
			if(!S.isEmpty(orderBean.orderStatusName)){
				holder.tv_status.setText(orderBean.orderStatusName);
			} else holder.tv_status.setText("订单状态:-");
			
			if(!S.isEmpty(orderBean.pickCarDate)){
				// Dates are shown exactly as received, with no parsing or formatting.
				holder.tv_pickCarDate.setText("取车:"+orderBean.pickCarDate);
			} else holder.tv_pickCarDate.setText("取车:-");
			
			if(!S.isEmpty(orderBean.returnCarDate)){
				holder.tv_rtnCarDate.setText("还车:"+orderBean.returnCarDate);
			} else holder.tv_rtnCarDate.setText("还车:-");
		}
		return convertView;
	}
	/**
	 * Caches the seven row views so getView looks them up only once per inflated row.
	 */
	public class ViewHolder{
		public ImageView iv_car;
		public TextView tv_car_name;
		public TextView tv_shop_loc;
		public TextView tv_status;
		public TextView tv_pickCarDate;
		public TextView tv_rtnCarDate;
		public TextView tv_amount;
	}
}
