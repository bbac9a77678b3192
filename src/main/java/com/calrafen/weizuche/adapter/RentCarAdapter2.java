/*
 * Lists RentCarBean cars on the item_rent_car_map layout with picture, name, daily average price,
 * displacement plus transmission, distance and station. The adapter is built with only a context;
 * rows appear after addList hands it a list, and the list view then has to be refreshed for them
 * to show. Each row's location icon parses the car's coordinate strings and opens
 * DivideTimeCarMapActivity on them.
 */
package com.calrafen.weizuche.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.activity.dividetime.DivideTimeCarMapActivity;
import com.calrafen.weizuche.bean.RentCarBean;
import com.calrafen.weizuche.net.imgload.ImageLoader;
import com.calrafen.weizuche.tools.S;

import java.util.List;

public class RentCarAdapter2 extends BaseAdapter {
    private Context context;
    private List<RentCarBean> carList;

    public RentCarAdapter2(Context context) {
        this.context = context;
    }

    public void addList(List<RentCarBean> carList) {
        // Replaces the held list rather than appending to it, and does not notify the attached
        // view.
        this.carList = carList;
    }

    @Override
    public int getCount() {
        // Before addList is called, or with an empty list, there are zero rows.
        return carList != null && carList.size() > 0 ? carList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return carList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ViewHolder is made once per inflated row and stored in its tag, so recycled rows
        // skip the lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_rent_car_map, null);
            holder = new ViewHolder();

            holder.iv_car = (ImageView) convertView.findViewById(R.id.iv_car);
            holder.tv_car_name = (TextView) convertView.findViewById(R.id.tv_car_name);
            holder.tv_rent_price = (TextView) convertView.findViewById(R.id.tv_rent_price);
            holder.tv_transmission_capcity = (TextView) convertView.findViewById(R.id.tv_transmission_capcity);
            holder.tv_shop_loc = (TextView) convertView.findViewById(R.id.tv_shop_loc);
            holder.tv_distance2shop = (TextView) convertView.findViewById(R.id.tv_distance2shop);
            holder.iv_loc = (ImageView) convertView.findViewById(R.id.iv_loc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RentCarBean car = carList.get(position);
        // Called on every bind, even when carPic is empty, with default_car_small as the third
        // argument.
        ImageLoader.getInstance(context).displayImage(car.carPic, holder.iv_car, R.drawable.default_car_small);
        if (!S.isEmpty(car.carName)) {
            holder.tv_car_name.setText(car.carName);
        } else {
            // Empty values get placeholder text instead, so a recycled row never keeps the
            // previous car's name or price.
            holder.tv_car_name.setText("未知");
        }
        if (!S.isEmpty(car.dayPrice)) {
            holder.tv_rent_price.setText(car.dayPrice + "元/日均");
        } else {
            holder.tv_rent_price.setText("未知");
        }
        if (!S.isEmpty(car.sweptVolume) && !S.isEmpty(car.transmission)) {
            // Visibility is set both ways on each bind, because a recycled row may have been
            // hidden by an earlier car.
            holder.tv_transmission_capcity.setVisibility(View.VISIBLE);
            // No unit is inserted here: "1.6" and "AT" read "1.6AT".
            holder.tv_transmission_capcity.setText(car.sweptVolume + car.transmission);
        } else {
            // INVISIBLE keeps the line's space in the layout instead of collapsing it.
            holder.tv_transmission_capcity.setVisibility(View.INVISIBLE);
        }
        if (!S.isEmpty(car.distance)) {
            // Keeps one digit after the first dot: "1.2345" becomes "1.2", while "15" has no dot
            // and is shown whole.
            int dotIndex = car.distance.indexOf(".");
            String dis = car.distance;
            // Requiring dotIndex > 0 leaves a value that starts with the dot, such as ".75",
            // unchanged.
            if (dotIndex > 0) {
                dis = car.distance.substring(0, dotIndex + 2);
            }
            holder.tv_distance2shop.setVisibility(View.VISIBLE);
            holder.tv_distance2shop.setText(dis);
        } else {
            holder.tv_distance2shop.setVisibility(View.INVISIBLE);
        }
        // Set without an empty check, so the text view receives the value as it is.
        holder.tv_shop_loc.setText(car.stationName);

        holder.iv_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, DivideTimeCarMapActivity.class);
                // The coordinate strings are parsed only when the icon is tapped, and reach the
                // map screen as doubles.
                intent.putExtra("latitude", Double.parseDouble(car.latitude));
                intent.putExtra("longitude", Double.parseDouble(car.longitude));
                // Needed because the context passed in is not required to be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        });
        return convertView;
    }

    class ViewHolder {
        public ImageView iv_car;
        public TextView tv_car_name;
        public TextView tv_rent_price;
        public TextView tv_transmission_capcity;
        public TextView tv_shop_loc;
        public TextView tv_distance2shop;
        public ImageView iv_loc;
    }

}
