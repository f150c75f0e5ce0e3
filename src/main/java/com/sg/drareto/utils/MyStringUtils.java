package com.sg.drareto.utils;

import java.util.regex.Pattern;

public class MyStringUtils {

    /**
     * 手机号码: 11 digits beginning with 1
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * Trims the text; null, or nothing left after trimming, gives null.
     */
    public static String trimToNull(String str) {
        if (str == null) {
            return null;
        }
        String trimmed = str.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when every value is neither null nor "" (false when none is given).
     */
    public static boolean areNotEmpty(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the text holds something besides whitespace.
     */
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * 发表时间 "yyyy-MM-dd HH:mm:ss" shown as its date part "yyyy-MM-dd"; other text is returned as is.
     */
    public static String splitPostTime(String postTime) {
        if (postTime == null) {
            return "";
        }
        String time = postTime.trim();
        int index = time.indexOf(' ');
        return index > 0 ? time.substring(0, index) : time;
    }

    /**
     * Turns the escaped line breaks that stored text may carry ("\\r\\n", "\\n") and "\r\n" into real
     * line breaks; null gives "".
     */
    public static String replaceLineChar(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\\r\\n", "\n").replace("\\n", "\n").replace("\r\n", "\n");
    }

    /**
     * 校验手机号码
     *
     * @return true when the text is NOT a valid mobile number
     */
    public static boolean checkMobileNum(String mobile) {
        return mobile == null || !MOBILE_PATTERN.matcher(mobile).matches();
    }
}
