package com.velrilio.sdk.base;

import android.util.Log;

/** Stand-in for the WindMill ad SDK's log (an ad service, not rebuilt). */
public class WMLogUtil {
    private static final String TAG = "WindMill";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
