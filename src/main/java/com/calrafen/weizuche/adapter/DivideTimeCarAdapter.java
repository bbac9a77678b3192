/*
 * Backs a list of DivideTimeCarListModel rows on the item_rent_car_by_divide_time layout, showing
 * each car's picture, name, hourly price, station, transmission and distance. getView reuses
 * recycled row views through a ViewHolder kept in the view's tag. Each row's location icon opens
 * DivideTimeCarMapActivity with that car's latitude and longitude as extras.
 */
package com.calrafen.weizuche.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.dividetime.DivideTimeCarMapActivity;
import com.calrafen.weizuche.model.DivideTimeCarListModel;
import com.calrafen.weizuche.net.imgload.ImageLoader;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DivideTimeCarAdapter extends BaseAdapter {
    private Context context;
	private List<DivideTimeCarListModel> carList;
	public DivideTimeCarAdapter(Context context,List<DivideTimeCarListModel> carList){
		this.context = context;
		this.carList = carList;
	}
	
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return carList!=null && carList.size()>0?carList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return carList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}
	
	private boolean limited=true;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row runs the findViewById lookups; a recycled row gets its holder
		// back from the tag set below.
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_rent_car_by_divide_time, null);
			holder = new ViewHolder();
			
			holder.iv_car = (ImageView) convertView.findViewById(R.id.iv_car);
			holder.tv_car_name = (TextView) convertView.findViewById(R.id.tv_car_name);
			holder.tv_rent_price = (TextView) convertView.findViewById(R.id.tv_rent_price);
			holder.tv_transmission_capcity = (TextView) convertView.findViewById(R.id.tv_transmission_capcity);
			holder.tv_shop_loc = (TextView) convertView.findViewById(R.id.tv_shop_loc);
			holder.tv_distance2shop = (TextView) convertView.findViewById(R.id.tv_distance2shop);
			holder.iv_loc = (ImageView)convertView.findViewById(R.id.iv_loc);
			
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		final DivideTimeCarListModel car = carList.get(position);
		
		// Every field is written on each call, so a recycled row carries no text or picture over
		// from the car it showed before.
		ImageLoader.getInstance(context).displayImage(car.getCarPic(), holder.iv_car,R.drawable.default_car_small);
		holder.tv_car_name.setText(car.getCarName());
		// An hourly price of 25 reads "25元/小时".
		holder.tv_rent_price.setText(car.getHourPrice()+"元/小时");
		holder.tv_shop_loc.setText(car.getStationName());
		holder.tv_transmission_capcity.setText(car.getTransmission());
		holder.tv_distance2shop.setText(car.getDistance());
		
		// A new listener replaces the old one on each bind, so the final car captured here always
		// matches the row's current position rather than the row's first car.
		holder.iv_loc.setOnClickListener(new View.OnClickListener(){
		    @Override
            public void onClick(View v) {
		        Intent intent = new Intent();   
                intent.setClass(context, DivideTimeCarMapActivity.class);
                intent.putExtra("latitude", car.getLatitude());
                intent.putExtra("longitude", car.getLongitude());
                // The context is typed as a plain Context, and starting an activity from a
                // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                context.startActivity(intent);
		    }
		    
		});

		return convertView;
	}
	
	class ViewHolder{
		public ImageView iv_car;
		public TextView tv_car_name;
		public TextView tv_rent_price;
		public TextView tv_transmission_capcity;
		public TextView tv_shop_loc;
		public TextView tv_distance2shop;
		public ImageView iv_loc;
	}

}
