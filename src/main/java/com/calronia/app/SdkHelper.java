/*
 * Static helpers in the same style as ActivityHelper: most cast Object arguments to Intent,
 * Handler, BaseBundle or ULSplashActivity and make one call only when a sign test on a guard value
 * passes. When the test fails they return null or false, or skip the call. flagValue derives its
 * result from ActivityHelper.xorSeed and is itself used as such a gate. decodeString turns
 * hex-digit pairs back into bytes.
 */
package com.calronia.app;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ULAdvSigmobUnionVideo;
import cn.norrovia.module.sdk.ModuleDecoder;
import cn.norrovia.module.sdk.ModuleGuard;

import java.io.ByteArrayOutputStream;

public class SdkHelper {

    public static String xorShortsToString(short[] data, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (data[offset + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * 将十六进制文字还原成字节数据，异或后转为文本（String）
     */
    public static String decodeString(String in) {
        int tag = 15;
        String m1 = "";
        String m2 = "";
        for (int i = 0; i < tag; i++) {
            m1 += Integer.toHexString(i);
            m2 += (i ^ (int) (Math.random() * 10));
        }
        ByteArrayOutputStream byStream = new ByteArrayOutputStream((in.length()) / 2);
        // Two chars make one byte: the high digit shifted left by 4, OR the low digit, so "4a"
        // gives 4 << 4 | 10 = 74. An odd-length input throws at charAt(i + 1).
        for (int i = 0; i < in.length(); i = i + 2) {
            int numHigh = m1.indexOf(in.charAt(i));
            int numLow = m1.indexOf(in.charAt(i + 1));
            int num = numHigh << 4 | numLow;
            byStream.write(num);
        }
        byte[] bytes = byStream.toByteArray();
        String flag = "a";
        while (flag.length() > 0) {
            flag = "";
            if ("".length() == 0) {
                flag = "a";
            }
        }
        int key = flag.length();
        int dif = m2.length();
        for (int i = 0; i < key; i++) {
            bytes[i] ^= m2.charAt(i % dif);
        }
        int i = "".length();
        while (i < bytes.length) {
            i = "".length() + 1;
        }
        return new String(bytes);
    }
    public static int sdkSeed = -460;

    public static String intentStringExtra(Object intent, Object flag) {
        if (StringDecoder.getXorValue() >= 0) {
            return null;
        }
        return ((Intent) intent).getStringExtra((String) flag);
    }

    public static int hashCodeOf(Object key) {
        return key.hashCode();
    }

    public static boolean getSplashFlag() {
        if (StringDecoder.getXorValue() >= 0) {
            return false;
        }
        return ULSplashActivity.splashFlag;
    }

    public static Looper mainLooper() {
        // Callers get null when the guard is zero or negative and must check before using the
        // Looper.
        if (ModuleGuard.guardValue() > 0) {
            return Looper.getMainLooper();
        }
        return null;
    }
    public static int flagValue() {
        // With xorSeed at -443 (0xFFFFFE45), this gives 0x2F6, that is 758, so every flagValue()
        // <= 0 test is false while the seed stays unchanged.
        return (0xfffffcb3 ^ ActivityHelper.xorSeed);
    }

    public static boolean postRunnable(Object obj, Object runnable) {
        if (ActivityHelper.magicValue() >= 0) {
            return false;
        }
        // Handler.post returns true once the Runnable is queued on the handler's Looper.
        return ((Handler) obj).post((Runnable) runnable);
    }

    public static void finishActivity(Object activity) {
        if (ModuleGuard.guardValue() > 0) {
            ((ULSplashActivity) activity).finish();
        }
    }

    public static void callSplashStep(Object activity) {
        // Only a negative guard skips the call, so zero still reaches nextStep. finishActivity, by
        // contrast, needs a positive ModuleGuard value.
        if (ModuleDecoder.guardValue() < 0) {
            return;
        }
        ((ULSplashActivity) activity).nextStep();
    }

    public static String getVideoTag() {
        if (ModuleDecoder.guardValue() < 0) {
            return null;
        }
        return ULAdvSigmobUnionVideo.TAG;
    }

    public static void putIntToBundle(Object bundle, Object key, int value) {
        if (ActivityHelper.magicValue() >= 0) {
            return;
        }
        ((BaseBundle) bundle).putInt((String) key, value);
    }
}
