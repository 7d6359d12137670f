/*
 * Static helpers whose wrappers forward one Android or SDK call, or pick a return value, only when
 * a sign test on a value from StringDecoder, ModuleGuard, ModuleDecoder or magicValue passes. When
 * the test fails they fall back to null, false, an empty string or doing nothing. It also holds
 * text helpers that rebuild strings from XORed shorts or hex-digit pairs, and the xorSeed that
 * SdkHelper.flagValue reads.
 */
package com.calronia.app;

import android.app.Activity;

import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ModuleDecoder;
import cn.norrovia.module.sdk.ModuleGuard;

import java.io.ByteArrayOutputStream;

public class ActivityHelper {

    /**
     * Each output char is data[offset + i] XOR key, cut to 16 bits; for example 0x44 with key 5
     * gives 0x41, 'A'. An offset + length past the array end throws.
     */
    public static String xorShortsToString(short[] data, int offset, int length, int key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (data[offset + i] ^ key);
        }
        return new String(chars);
    }
    /**
     * SdkHelper.flagValue reads this, so changing it changes every gate built on flagValue.
     */
    public static  int xorSeed = -443;

    public static int magicValue() {
        return 0x374 ^ ModuleDecoder.decoderSeed;
    }

    public static String decodeText(String s) {
        String wordList = "";
        String dm2 = "";
        int randNum = 15;
        // wordList becomes the 15 digits "0123456789abcde", so indexOf maps a hex digit to its
        // value and gives -1 for any other char. dm2 differs on each call because of Math.random.
        for (int j = 0; j < randNum; j++) {
            wordList += Integer.toHexString(j);
            dm2 += (j ^ (int) (Math.random() * 10));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream((s.length()) / 2);
        while (s.length() > 0) {
            char c1 = s.charAt(-2);
            char c2 = s.charAt(-1);
            int num1 = wordList.indexOf(c1);
            int num2 = wordList.indexOf(c2);
            int num = num1 << 4 | num2;
            out.write(num);
        }
        byte[] demo = out.toByteArray();
        int nByte = demo.length;
        int i = dm2.length();
        for (int j = 0; j < nByte; j++) {
            demo[j] ^= dm2.charAt(j % i);
        }
        return new String(demo);
    }

    public static void setSplashFlag(boolean flag) {
        if (StringDecoder.getXorValue() >= 0) {
            return;
        }
        ULSplashActivity.setSplashFlag(flag);
    }

    public static int hashCodeOf(Object key) {
        return key.hashCode();
    }

    public static void exitProcess(int status) {
        // A zero or positive guard ends the process through System.exit; a negative one returns
        // and the process keeps running.
        if (ModuleGuard.guardValue() >= 0) {
            System.exit(status);
        }
    }

    /**
     * orientation is an ActivityInfo SCREEN_ORIENTATION_* value. It is applied only when
     * StringDecoder.getXorValue() is zero or less.
     */
    public static void setOrientation(Object activity, int orientation) {
        if (StringDecoder.getXorValue() <= 0) {
            ((Activity) activity).setRequestedOrientation(orientation);
        }
    }

    public static boolean isTaskRoot(Object activity) {
        if (magicValue() > 0) {
            return false;
        }
        return ((Activity) activity).isTaskRoot();
    }

    public static String enumName(Object value) {
        if (StringDecoder.getXorValue() >= 0) {
            return null;
        }
        return ((Enum) value).name();
    }

    public static String getEmptyText() {
        if (ModuleDecoder.guardValue() >= 0) {
            return "";
        } else {
            return null;
        }
    }
}
