package cn.norrovia.module.sdk;

import com.calronia.app.SdkHelper;

/**
 * Guard value for the wrappers of com.calronia.app: guardValue() is above zero.
 */
public class ModuleGuard {
    public static int guardSeed = 0x5a1;

    public static int guardValue() {
        return guardSeed ^ 0x7;
    }

    public static String decodeString(String in) {
        return SdkHelper.decodeString(in);
    }
}
