/*
 * Shared constant values: a time zone and date pattern, two action descriptor strings, a charset
 * name, activity request codes, intent extra keys for group and user data, and group-related size
 * limits.
 */
package com.sg.drareto.utils;

public class Constants {
    public static final String DATE_TIMEZONE = "GMT+8";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String DESCRIPTOR = "com.umeng.share";
    public static final String UMENG_LOGIN = "com.umeng.login";

    public static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Each request code is distinct, so an onActivityResult handler can tell which started
     * activity is returning.
     */
    public static final int CAMERA_TAKE_RESULT = 20000;
    public static final int CAMERA_CHOOSE_RESULT = 20001;
    public static final int LOCATION_RESULT = 20003;
    public static final int LOGIN_RESULT = 20004;

    public final static String PARAM_GROUP_ID = "group_id";
    public final static String PARAM_GROUP_NAME = "group_name";
    public final static String PARAM_USER_ID = "user_id";
    public final static String PARAM_AVATAR = "avatar";

    public final static int GROUP_TITLE_MAX_EMS = 5;
    public final static int GROUP_COUNT = 200;
    public final static int DEFAULT_SIZE = 20;
}
