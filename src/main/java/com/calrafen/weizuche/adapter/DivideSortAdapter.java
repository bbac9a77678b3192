/*
 * Reuses SortAdapter's rows and letter grouping, reading the name and initial from CityDivide
 * items. Both hooks cast, so the list must hold only CityDivide objects.
 */
package com.calrafen.weizuche.adapter;

import android.content.Context;

import com.calrafen.weizuche.bean.CityDivide;

import java.util.List;

/**
 * 分时租车的城市列表。每组首字母的第一个城市上方显示该字母。
 */
public class DivideSortAdapter extends SortAdapter {

	public DivideSortAdapter(Context context, List<CityDivide> list) {
		super(context, list);
	}

	@Override
	protected String getName(Object city) {
		return ((CityDivide) city).cityName;
	}

	@Override
	protected String getInitial(Object city) {
		return ((CityDivide) city).initial;
	}
}
