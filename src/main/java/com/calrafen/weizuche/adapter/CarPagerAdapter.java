/*
 * Turns a list of RentCarBean into ViewPager pages, one inflated item_station_car view per car,
 * showing its picture, name, daily price, displacement with transmission and station name. The
 * pager calls instantiateItem to build a page and add it to the container, and destroyItem to take
 * that page off again. The view returned by instantiateItem doubles as the page key, which is why
 * isViewFromObject compares by identity.
 */
package com.calrafen.weizuche.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.RentCarBean;
import com.calrafen.weizuche.manager.BaseActivity;
import com.calrafen.weizuche.net.imgload.ImageLoader;
import com.calrafen.weizuche.tools.S;

import java.util.List;

public class CarPagerAdapter extends PagerAdapter{
	private List<RentCarBean> carList;
	private BaseActivity activity;
	
	public CarPagerAdapter(BaseActivity activity,List<RentCarBean> carList){
		this.carList = carList;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero pages, so the pager never asks
		// instantiateItem for a page from them.
		return carList!=null && carList.size()>0?carList.size():0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as the key object.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each call inflates a fresh view with no recycling, so a field skipped below keeps the
		// layout's own default text rather than an older car's.
		View convertView = View.inflate(activity.getApplicationContext(), R.layout.item_station_car, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(params);
		ImageView iv_car = (ImageView) convertView.findViewById(R.id.iv_car);
		Button button = (Button) convertView.findViewById(R.id.btn_to_car_detail);
		TextView tv_car_name = (TextView) convertView.findViewById(R.id.tv_car_name);
		TextView tv_car_price = (TextView) convertView.findViewById(R.id.tv_car_price);
		TextView tv_car_transmission = (TextView) convertView.findViewById(R.id.tv_car_transmission);
		TextView tv_station_loc = (TextView) convertView.findViewById(R.id.tv_station_loc);
		
		// position runs from 0 to getCount()-1, so the list must not shrink without the pager
		// being told through notifyDataSetChanged.
		RentCarBean carBean = carList.get(position);
		if(!S.isEmpty(carBean.carPic)){
			ImageLoader.getInstance(activity).displayImage(carBean.carPic, iv_car);
		}
		if(!S.isEmpty(carBean.carName)){
			tv_car_name.setText(carBean.carName);
		}
		if(!S.isEmpty(carBean.dayPrice)){
			tv_car_price.setText(carBean.dayPrice);
		}
		//排量+变速箱类型
		if(!S.isEmpty(carBean.transmission) && !S.isEmpty(carBean.sweptVolume)){
			// For sweptVolume "1.6" and transmission "AT" this shows "1.6LAT"; if either value is
			// empty the line is left unset.
			tv_car_transmission.setText(carBean.sweptVolume+"L"+carBean.transmission);
		}
		if(!S.isEmpty(carBean.stationName)){
			tv_station_loc.setText(carBean.stationName);
		}
		// The page must be in the container before it is returned, since destroyItem later removes
		// this same object.
		container.addView(convertView);
		return convertView;
	} 

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
