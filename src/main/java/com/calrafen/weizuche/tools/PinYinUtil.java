/*
 * Picks an index letter for a name: the lowercased first Latin letter, or else the first letter of
 * the first pinyin reading of a leading Chinese character via pinyin4j, with '#' as the fallback.
 */
package com.calrafen.weizuche.tools;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音(pinyin4j)
 */
public class PinYinUtil {

	/**
	 * 名称第一个字的拼音首字母(小写),如"奥迪"为'a',拉丁字母开头的名称取该字母;无法识别时返回'#'
	 */
	public static char getFirstLetter(String s) {
		if (s == null || s.trim().length() == 0) {
			return '#';
		}
		char c = s.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return Character.toLowerCase(c);
		}
		// pinyin4j gives null for characters it has no reading for, such as digits, so those fall
		// through to '#'; a character with several readings uses the first one.
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
			return Character.toLowerCase(pinyins[0].charAt(0));
		}
		return '#';
	}
}
