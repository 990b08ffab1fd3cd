/*
 * String helpers: joining non-empty pieces, a per-char emoji test, and taking the first displayed
 * character of a name, which uses that test so a two-char pair is not split.
 */
package com.zalmevik.conference.engine.utils;

import android.text.TextUtils;

/**
 * String常用方法
 */
public class StringUtils {

    private static final String TAG = StringUtils.class.getSimpleName();

    /**
     * 多个字符串链接成一个字符串，空串跳过
     */
    public static String jointString(String ...list){
        // Null and empty pieces are skipped through TextUtils.isEmpty, so ("a", null, "", "b")
        // gives "ab"; no pieces at all give "".
        StringBuffer sb = new StringBuffer();
        for(String string : list){
            if(!TextUtils.isEmpty(string)){
                sb.append(string);
            }
        }
        return sb.toString();
    }

    /**
     * 检测是否有emoji字符
     * @return 含有emoji时返回true
     */
    public static boolean containsEmoji(String source) {
        // Tests each UTF-16 char, not each code point. A surrogate half or a control char such as
        // 0x1 counts, so any character above 0xFFFF makes this true. A null source throws.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!noEmojiCharacter(codePoint)) {//如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 获取第一个字符，首字符为emoji时取前两个char
     */
    public static String getFirtChar(String name){
        String fristLetter = "";
        if(TextUtils.isEmpty(name)){
            return fristLetter;
        }
        // If the first char fails the test and the name has a second char, both are taken, keeping
        // a surrogate pair whole; a one-char name always gives just that char.
        if(containsEmoji(name.substring(0,1))&&name.length()>1){
            fristLetter = name.substring(0,2);
        }else {
            fristLetter = name.substring(0,1);
        }
        return fristLetter;
    }

    /**
     * 判断是否不是Emoji
     *
     * @param codePoint 比较的单个字符
     */
    public static boolean noEmojiCharacter(char codePoint) {
        // True for NUL, tab, LF, CR and the ranges 0x20–0xD7FF and 0xE000–0xFFFD; false for other
        // control chars, surrogate halves, 0xFFFE and 0xFFFF.
        return
                (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
