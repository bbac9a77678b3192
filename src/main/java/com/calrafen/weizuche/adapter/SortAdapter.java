/*
 * Lists cities and puts a letter heading above the first city of each group. getSectionForPosition
 * turns a row's initial into a char code through CharacterParser. getView compares that code with
 * the one on the row above to decide whether to show the heading. getPositionForSection finds the
 * first row with a given code. Subclasses change only the item type, through getName and
 * getInitial. The adapter keeps a reference to the caller's list.
 */
package com.calrafen.weizuche.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calrafen.weizuche.R;
import com.calrafen.weizuche.bean.City;
import com.calrafen.weizuche.view.letterIndex4ListView.CharacterParser;

import java.util.List;

/**
 * 城市列表。每组首字母的第一个城市上方显示该字母。
 * 持有调用者的列表对象,调用者原地刷新后notifyDataSetChanged即可。
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<?> list;

	/** list: City的列表(DivideSortAdapter为CityDivide的列表) */
	public SortAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_city_title, null);
			holder = new ViewHolder();
			holder.tv_catlog = (TextView) convertView.findViewById(R.id.tv_catlog);
			holder.tv_city_title = (TextView) convertView.findViewById(R.id.tv_city_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example: if rows 0 to 2 map to sections 66, 66 and 67, headings appear on rows 0 and 2
		// as 'B' and 'C', and row 1 hides its heading.
		int section = getSectionForPosition(position);
		// 首字母与上一行不同时(即一组的第一个城市)显示字母
		if (position == 0 || section != getSectionForPosition(position - 1)) {
			holder.tv_catlog.setVisibility(View.VISIBLE);
			holder.tv_catlog.setText(String.valueOf((char) section));
		} else {
			holder.tv_catlog.setVisibility(View.GONE);
		}
		holder.tv_city_title.setText(getName(list.get(position)));
		return convertView;
	}

	/**
	 * 首字母为section(大写字母的char值,或'#')的第一个城市的位置,没有则为-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan that returns the first match, so each call costs up to one parse per row.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 该位置城市的首字母的char值
	 */
	@Override
	public int getSectionForPosition(int position) {
		Object city = list.get(position);
		// A null item passes a null initial to the parser instead of calling the getInitial hook.
		// Only the first char of the sort letter is used.
		return CharacterParser.getInstance().getSortLetter(city == null ? null : getInitial(city)).charAt(0);
	}

	protected String getName(Object city) {
		// This hook and getInitial cast to City. A subclass holding other items must override
		// both, or a ClassCastException is thrown.
		return ((City) city).cityName;
	}

	protected String getInitial(Object city) {
		return ((City) city).initial;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	class ViewHolder {
		TextView tv_catlog;
		TextView tv_city_title;
	}
}
