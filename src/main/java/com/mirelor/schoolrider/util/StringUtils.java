package com.mirelor.schoolrider.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字符串工具类
 */
public class StringUtils {

    private StringUtils() {
        /*不能实例化*/
    }

    /**
     * True for null or "". Blank text such as " " is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Formats an amount of money with exactly two decimals, rounding half up: 12.5 gives "12.50",
     * 0.1 * 3 gives "0.30". The caller prepends the "¥" sign.
     */
    public static String moneyFormat(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Spells a Chinese text in lower-case pinyin without tones, one syllable per character and no
     * separators, e.g. "麦当劳" gives "maidanglao". Characters that have no pinyin (Latin letters,
     * digits, punctuation) are kept as they are. Null gives "".
     */
    public static String getSpells(String chinese) {
        if (isEmpty(chinese)) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            String[] spells = null;
            try {
                spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Not reachable with the format above; the character is kept instead.
            }
            // A polyphonic character has several readings; the first one is taken.
            if (spells != null && spells.length > 0 && !isEmpty(spells[0])) {
                sb.append(spells[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
