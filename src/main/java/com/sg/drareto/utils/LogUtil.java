/*
 * Thin wrappers over android.util.Log that write every message under one fixed tag, formatting
 * with String.format only when arguments are given; the DEBUG flag switches debug output alone,
 * while warnings and errors are always written.
 */
package com.sg.drareto.utils;

import android.util.Log;

public class LogUtil {

    private final static boolean DEBUG = true;

    private final static String TAG = "CharityAndroid";

    /**
     * 调试日志
     *
     * @param format Log格式
     * @param args   Log参数列表
     */
    public static void logDebug(String format, Object... args) {
        if (DEBUG) {
            // Without arguments the text is logged verbatim, so a message like "100% done" is not
            // parsed as a format string, where it would fail for want of an argument.
            if (args.length > 0) {
                Log.d(TAG, String.format(format, args));
            } else {
                Log.d(TAG, format);
            }
        }
    }

    /**
     * 警告日志
     *
     * @param format Log格式
     * @param args   Log参数列表
     */
    public static void logWarn(String format, Object... args) {
        if (args.length > 0) {
            Log.w(TAG, String.format(format, args));
        } else {
            Log.w(TAG, format);
        }
    }

    /**
     * 错误日志
     *
     * @param format Log格式
     * @param args   Log参数列表
     */
    public static void logError(String format, Object... args) {
        if (args.length > 0) {
            Log.e(TAG, String.format(format, args));
        } else {
            Log.e(TAG, format);
        }
    }

    /**
     * A call whose second argument is a Throwable selects this overload over the varargs one, so
     * the stack trace is logged instead of being formatted into the text.
     */
    public static void logError(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
