/*
 * Holds only a log tag string under this class's name.
 */
package cn.norrovia.module.sdk;

public class ULAdvSigmobUnionVideo {
    public static final String TAG = "ULAdvSigmobUnionVideo";
}
