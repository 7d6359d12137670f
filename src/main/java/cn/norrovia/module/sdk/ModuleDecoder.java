package cn.norrovia.module.sdk;

import com.calronia.app.SdkHelper;

/**
 * Guard values for the wrappers of com.calronia.app: guardValue() is zero or more and
 * decoderSeed is negative, so each wrapper takes its real branch.
 */
public class ModuleDecoder {
    public static int decoderSeed = -0x1b7;

    public static int guardValue() {
        return (decoderSeed ^ 0x3f) >>> 24;
    }

    public static String decodeString(String in) {
        return SdkHelper.decodeString(in);
    }
}
