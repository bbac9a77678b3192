/*
 * Adapts a fragment's list of unused coupons into rows showing code, name, description and
 * validity period. The rows are inflated against the fragment's activity. The adapter reads the
 * same list object it was given, so a change the caller makes to that list shows after a refresh.
 */
package com.calrafen.weizuche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.Coupon;
import com.calrafen.weizuche.fragment.coupon.CouponUnuseFragment;

import java.util.List;

/**
 * Unused-coupon rows, the twin of UsedCouponAdapter: every row is marked "未使用" and keeps the
 * layout's price background.
 */
public class UnuseCouponAdapter extends BaseAdapter {
    /**
     * Used only for getActivity() when inflating. getActivity() returns null while the fragment is
     * detached, so rows must be built while it is attached.
     */
    private CouponUnuseFragment fragment;
    /**
     * The caller's list itself is kept, so a change to it shows after notifyDataSetChanged.
     */
    private List<Coupon> list;

    public UnuseCouponAdapter(CouponUnuseFragment fragment, List<Coupon> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. A non-empty list gives its size, so the result is simply
        // size() for any non-null list.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Called only for positions below getCount, so the list is non-null whenever this runs.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the five
        // findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(fragment.getActivity(), R.layout.item_coupon, null);
            holder = new ViewHolder();

            holder.tv_coupon_code = (TextView) convertView.findViewById(R.id.tv_coupon_code);
            holder.tv_is_used = (TextView) convertView.findViewById(R.id.tv_is_used);
            holder.tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
            holder.tv_coupon_msg = (TextView) convertView.findViewById(R.id.tv_coupon_msg);
            holder.tv_coupon_effective_date = (TextView) convertView.findViewById(R.id.tv_coupon_effective_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Coupon coupon = list.get(position);
        holder.tv_coupon_code.setText(coupon.couponCode);
        // The status text is a constant here, so every row in this adapter reads as unused.
        holder.tv_is_used.setText("未使用");
        // The price view is filled from the coupon's couponName field.
        holder.tv_coupon_price.setText(coupon.couponName);
        holder.tv_coupon_msg.setText(coupon.couponInfo);
        // The period is joined as start-end, for example "2016.01.01-2016.03.31". String
        // concatenation prints a null field as the text "null".
        holder.tv_coupon_effective_date.setText(coupon.couponAvailStart + "-" + coupon.couponAvailEnd);
        return convertView;
    }

    class ViewHolder {
        public TextView tv_coupon_code;
        public TextView tv_is_used;
        public TextView tv_coupon_price;
        public TextView tv_coupon_msg;
        public TextView tv_coupon_effective_date;
    }
}
