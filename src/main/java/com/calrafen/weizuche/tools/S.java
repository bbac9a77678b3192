/*
 * Static string checks used by forms and parsers: emptiness (the literal text "null" included),
 * phone and password rules, lenient number parsing, literal splitting and phone masking; validPwd
 * reports its first failing rule as a toast through T.
 */
package com.calrafen.weizuche.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class S {

	/**
	 * null、""、空白以及服务器返回的"null"文本都算空
	 */
	public static boolean isEmpty(String s) {
		// Trims first, so " NULL " also counts as empty.
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}

	/** 手机号码:1开头的11位数字 */
	public static boolean isMobileNumber(String s) {
		// A 1, then a digit 3 to 9, then nine more digits, for eleven digits in all after
		// trimming.
		return s != null && s.trim().matches("^1[3-9]\\d{9}$");
	}

	/** 转成数字,为空或不是数字时返回null */
	public static Double getNumber(String s) {
		if (isEmpty(s)) {
			return null;
		}
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 转成整数,失败时返回-1 */
	public static int getInteger(String s) {
		if (isEmpty(s)) {
			return -1;
		}
		try {
			// Trimmed text such as " 12 " gives 12; "1.5" fails and gives -1, which is also what
			// the text "-1" parses to.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 校验两次输入的密码(是否相同由调用者判断),不合格时直接提示
	 */
	public static boolean validPwd(String pwd, String rePwd) {
		// Checks run in this order and only the first failing one shows a toast, e.g. a
		// 4-character pwd reports the length rule even if it also contains symbols.
		if (isEmpty(pwd)) {
			T.showShort("请输入密码");
		} else if (isEmpty(rePwd)) {
			T.showShort("请再次输入密码");
		} else if (!mixLength(pwd)) {
			T.showShort("输入的密码长度不足6位,请重新输入");
		} else if (!maxLength(pwd)) {
			T.showShort("输入的密码长度超过20位,请重新输入");
		} else if (!isLetters(pwd)) {
			T.showShort("请输入数字或者字母组合成的密码");
		} else {
			return true;
		}
		return false;
	}

	/** 长度不少于6位 */
	public static boolean mixLength(String s) {
		return s != null && s.length() >= 6;
	}

	/** 长度不超过20位 */
	public static boolean maxLength(String s) {
		return s != null && s.length() <= 20;
	}

	/** 只含数字或者字母 */
	public static boolean isLetters(String s) {
		return s != null && s.matches("^[A-Za-z0-9]+$");
	}

	/** 6到20位数字或者字母组合 */
	public static boolean isPwd(String s) {
		return mixLength(s) && maxLength(s) && isLetters(s);
	}

	/** 按分隔符(非正则)拆分,保留末尾的空项 */
	public static List<String> split2List(String s, String sep) {
		if (s == null || sep == null) {
			return null;
		}
		// Pattern.quote makes sep literal, so "." splits on dots; limit -1 keeps trailing empties,
		// so "a,b," gives [a, b, ""]. Copying into an ArrayList makes the list resizable.
		return new ArrayList<String>(Arrays.asList(s.split(Pattern.quote(sep), -1)));
	}

	/** 隐藏手机号中间四位,如138****5678 */
	public static String hiddenMobile(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		// Keeps the first three chars and everything from index 7, so "13812345678" gives
		// "138****5678"; a longer input keeps its extra tail.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}
}
