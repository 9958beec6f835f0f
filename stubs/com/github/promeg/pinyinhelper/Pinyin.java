/*
 * Stand-in for the pinyin library (not served): one Chinese character becomes its upper-case
 * pinyin through pinyin4j; any other character comes back as it is.
 */
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Pinyin {
  public static String toPinyin(char c) {
    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    try {
      String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
      return pinyins == null || pinyins.length == 0 ? String.valueOf(c) : pinyins[0];
    } catch (BadHanyuPinyinOutputFormatCombination e) {
      return String.valueOf(c);
    }
  }
}
