/*
 * A single shared instance turns a city's initial into its group letter, which both city
 * comparators use for sorting.
 */
package com.calrafen.weizuche.view.letterIndex4ListView;

/**
 * 城市列表的分组字母。服务器为每个城市给出拼音首字母(initial),这里把它转成列表分组用的大写字母,
 * 不是A-Z的一律归到"#"。
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * "b"或"B" -> "B";null、空串或非字母 -> "#"
	 */
	public String getSortLetter(String initial) {
		if (initial != null && initial.trim().length() > 0) {
			// Only the first non-space character counts, so " bj" gives "B".
			char c = Character.toUpperCase(initial.trim().charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}
}
