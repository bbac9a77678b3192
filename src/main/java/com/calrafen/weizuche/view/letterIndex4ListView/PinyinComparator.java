/*
 * Orders cities by the group letter CharacterParser derives from each initial, with "#" after Z; a
 * null city or initial counts as "#".
 */
package com.calrafen.weizuche.view.letterIndex4ListView;

import com.calrafen.weizuche.bean.City;

import java.util.Comparator;

/**
 * 按城市首字母A-Z排序,"#"排在最后
 */
public class PinyinComparator implements Comparator<City> {

	public int compare(City o1, City o2) {
		return compareInitials(o1 == null ? null : o1.initial, o2 == null ? null : o2.initial);
	}

	/** 两个城市首字母的顺序(DividePinyinComparator 共用) */
	static int compareInitials(String initial1, String initial2) {
		CharacterParser parser = CharacterParser.getInstance();
		String l1 = parser.getSortLetter(initial1);
		String l2 = parser.getSortLetter(initial2);
		// Equal letters, two "#" included, compare as 0, so order inside a group is left to the
		// sort.
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("#")) {
			return 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
