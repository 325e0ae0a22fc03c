/*
 * Builds an uppercase, toneless pinyin sort key with pinyin4j, converting the text one character
 * at a time.
 */
package com.cytaren.app.model.file;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 文本工具
 */
public final class TextUtil {

	/**
	 * 排序用拼音：汉字转成大写拼音（无声调），其它字符转大写保留；null得到""
	 */
	public static String toPinyin(String text) {
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so the pinyin part of the key stays plain letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyins != null && pinyins.length > 0) {
				// Only the first reading of a character with several readings is kept.
				sb.append(pinyins[0]);
			} else {
				// Characters without pinyin, or a format error, keep the character uppercased:
				// "a1" gives "A1".
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
