/*
 * Sorts time-share cities by the same rule as PinyinComparator by passing their initials to
 * compareInitials; a null city sorts as "#".
 */
package com.calrafen.weizuche.view.letterIndex4ListView;

import com.calrafen.weizuche.bean.CityDivide;

import java.util.Comparator;

/**
 * 分时租车城市按首字母A-Z排序,"#"排在最后
 */
public class DividePinyinComparator implements Comparator<CityDivide> {

	public int compare(CityDivide o1, CityDivide o2) {
		return PinyinComparator.compareInitials(o1 == null ? null : o1.initial, o2 == null ? null : o2.initial);
	}
}
