/*
 * Thin wrappers over android.util.Log at four levels, each adding the UL_ prefix to the caller's
 * tag.
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * The SDK's log, under one tag prefix.
 */
public class Log2 {
    private static final String PREFIX = "UL_";

    public static void info(String tag, String msg) {
        // String.valueOf makes a null message log as the text null.
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
