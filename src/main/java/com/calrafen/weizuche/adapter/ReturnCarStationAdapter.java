/*
 * Lists the return stations, showing each one's name and address with a checked or unchecked dot.
 * The dot depends only on whether the row's position equals the stored selection.
 */
package com.calrafen.weizuche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.model.DivideTimeCarStationsModel;

import java.util.ArrayList;

/**
 * 还车网点选择对话框的列表。选中的网点显示选中图标;未选择时getSelectItem()为-1。
 */
public class ReturnCarStationAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DivideTimeCarStationsModel> stations;
	/**
	 * Stays -1 until a row is chosen. No position equals -1, so every dot starts out unchecked.
	 */
	private int selectItem = -1;

	public ReturnCarStationAdapter(Context context, ArrayList<DivideTimeCarStationsModel> stations) {
		this.context = context;
		this.stations = stations;
	}

	@Override
	public int getCount() {
		// 服务器没有返回网点时列表为null
		return stations != null ? stations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Assumes a non-null list, because a count of 0 keeps the list from asking for items.
		return stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int selectItem) {
		// Only stores the index. The new dot shows after the caller calls notifyDataSetChanged,
		// because nothing here triggers a redraw.
		this.selectItem = selectItem;
	}

	public int getSelectItem() {
		return selectItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated rows keep their looked-up views in a ViewHolder tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_return_car_station, null);
			holder = new ViewHolder();
			holder.iv_return_car_station_icon = (ImageView) convertView.findViewById(R.id.iv_return_car_station_icon);
			holder.tv_return_car_station_name = (TextView) convertView.findViewById(R.id.tv_return_car_station_name);
			holder.tv_return_car_lacation = (TextView) convertView.findViewById(R.id.tv_return_car_lacation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DivideTimeCarStationsModel station = stations.get(position);
		holder.tv_return_car_station_name.setText(station.getStationName());
		holder.tv_return_car_lacation.setText(station.getAddress());
		// The icon is set on every bind because a recycled row still shows the dot of the row it
		// last displayed.
		holder.iv_return_car_station_icon.setImageResource(position == selectItem
				? R.drawable.pot_checked : R.drawable.pot_uncheck);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_return_car_station_icon;
		TextView tv_return_car_station_name;
		TextView tv_return_car_lacation;
	}
}
