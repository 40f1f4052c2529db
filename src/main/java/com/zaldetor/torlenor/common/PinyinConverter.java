/*
 * Converts text to pinyin one character at a time with pinyin4j, using a single shared output
 * format.
 */
package com.zaldetor.torlenor.common;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns names into pinyin for sorting and indexing: each Chinese character becomes its first
 * reading in lower case without tones ("张三" gives "zhangsan"); other characters are kept.
 */
public class PinyinConverter {

    private static final String TAG = PinyinConverter.class.getSimpleName();

    /**
     * Created lazily by getInstance and then shared.
     */
    private static PinyinConverter sInstance;

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    /**
     * Output is lower case, with no tone marks, and ü written as "v", so "女" gives "nv".
     */
    private PinyinConverter() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * synchronized, so threads calling this at the same moment do not create two instances.
     */
    public static synchronized PinyinConverter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PinyinConverter();
        }
        return sInstance;
    }

    /**
     * Null input returns an empty string.
     */
    public String convert(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // pinyin4j gives no readings for characters that are not Chinese, such as letters or
            // digits, and these are appended unchanged, so "A张" gives "Azhang". For a character
            // with several readings only the first is used.
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                Logger.d(TAG, "bad format: " + e);
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
