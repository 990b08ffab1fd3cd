/*
 * Validates user-entered strings (login name, nickname, phone number, byte-range text) with
 * regular expressions and length limits, and extracts a display initial that keeps a surrogate
 * pair intact.
 */
package com.zalmevik.conference.util;

import android.text.TextUtils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * 生成随机数
     *
     * @param maxNum 上限（不含）
     * @return 随机数
     */
    public static int getRandom(int maxNum) {
        Random random = new Random();
        // maxNum must be positive, because Random.nextInt throws on a zero or negative bound.
        return random.nextInt(maxNum);
    }

    /**
     * 长度5-40位，不能包含<>/”“’"'及空白字符。
     */
    public static boolean isLoginnameValid(String username) {
        // find() rejects on any single forbidden character, so "ab cde" fails on its space.
        // Lengths 5 and 40 both pass.
        String wrong = "[\\<>/”“’\\s\"']{1,}";
        Pattern pw = Pattern.compile(wrong);
        Matcher mw = pw.matcher(username);
        if (mw.find()) {
            return false;
        } else if (TextUtils.isEmpty(username)) {
            return false;
        } else if (username.length() < 5 || username.length() > 40) {
            return false;
        }
        return true;
    }

    /**
     * 会议昵称长度
     */
    public static boolean isMeetingNickLong(String nickName) {
        // Counts UTF-16 units, so a 17-unit nickname is too long and a 16-unit one is not.
        if (nickName.length() > 16) {
            return true;
        }
        return false;
    }

    /**
     * 会议昵称只接受，中英文、数字、下划线。
     */
    public static boolean isMeetingNickValid(String nickname) {
        // matches() requires the whole string to be CJK ideographs, ASCII letters, digits or
        // underscores; an empty string fails because of {1,}.
        String right = "[\\u4e00-\\u9fa5a-zA-Z0-9_]{1,}";
        Pattern p = Pattern.compile(right);
        Matcher m = p.matcher(nickname);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    public static String getNickNameInitial(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String realName;
        // Example: U+1F600 is stored as 0xD83D 0xDE00, and 0xD83D >> 8 is 0xD8, so both units are
        // returned.
        int ascii = name.charAt(0) >> 8;
        if (name.length() > 1 && ascii >= 0xD8 && ascii <= 0xDB) { //是代理对高位字符
            realName = name.substring(0, 2);
        } else {
            realName = name.substring(0, 1);
        }
        return realName;
    }

    public static boolean isPhoneValid(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Requires exactly eleven digits starting with 1: "12345678901" passes, while "2345678901"
        // fails.
        String MOBILENUM = "[1]\\d{10}";
        if (str.matches(MOBILENUM)) {
            return true;
        }
        return false;
    }


    /**
     * 判断字符串为数字半角A~Z a~z 0~9和特殊字符
     */
    public static boolean isAlphaNumber(String str) {
        // Accepts any non-empty string of chars U+0000 to U+00FF, which includes Latin-1 letters
        // such as "é" and control characters.
        String regex = "^[\\x00-\\xFF]+";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        if (m.matches()) {
            return true;
        }
        return false;
    }
}
