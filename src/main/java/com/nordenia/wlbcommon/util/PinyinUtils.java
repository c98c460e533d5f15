package com.nordenia.wlbcommon.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音工具（人员按拼音排序、分组）
 */
public class PinyinUtils {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 一个字的拼音，不是汉字时返回null
	 */
	private static String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 全拼（小写），非汉字原样保留，如"张三a" -> "zhangsana"
	 */
	public static String getPingYin(String inputString) {
		if (inputString == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : inputString.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin : String.valueOf(c).toLowerCase());
		}
		return sb.toString();
	}

	/**
	 * 每个字拼音的首字母（大写），非汉字原样保留，如"张三" -> "ZS"
	 */
	public static String converterToFirstSpell(String chines) {
		if (chines == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String pinyin = toPinyin(c);
			sb.append(pinyin != null ? pinyin.charAt(0) : c);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * 首字的索引字母（A-Z），不是字母或汉字时返回"#"
	 */
	public static String getAlpha(String str) {
		if (str == null || str.trim().length() == 0)
			return "#";
		char c = str.trim().charAt(0);
		String pinyin = toPinyin(c);
		if (pinyin != null)
			c = pinyin.charAt(0);
		c = Character.toUpperCase(c);
		if (c >= 'A' && c <= 'Z')
			return String.valueOf(c);
		return "#";
	}
}
