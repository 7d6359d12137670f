/*
 * Static helpers that forward calls to Android and to splash-screen state only when a gate value
 * from FlowCheck or FlowGuard meets a condition, plus two routines that rebuild strings from
 * encoded data. Each forwarding method casts its Object arguments to the platform type, so a wrong
 * type throws ClassCastException. When the gate fails, getters return null or false and setters do
 * nothing. decodeShorts XORs each element with a key, and decodeHex turns hex digit pairs into
 * bytes before XORing them.
 */
package com.calronia.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.FlowCheck;
import cn.norrovia.module.sdk.FlowGuard;

import java.io.ByteArrayOutputStream;

public class StringDecoder {

    public static int seed = -75;

    public static void putParcelable(Object bundle, Object key, Object obj) {
        if (FlowCheck.value() > 0) ((Bundle) bundle).putParcelable((String) key, (Parcelable) obj);
    }

    public static void setContentView(Object thisObj, int layoutID) {
        if (FlowGuard.value() >= 0)
            ((Activity) thisObj).setContentView(layoutID);
    }

    public static boolean isFinished() {
        // Returns ULSplashActivity.finished only when getXorValue() is negative; otherwise it
        // returns false whatever the splash state is.
        return getXorValue() < 0 ? ULSplashActivity.finished : false;
    }

    public static String getLaunchKey() {

        return FlowGuard.value() >= 0 ? ULSplashActivity.launchKey : null;
    }

    public static String getTargetKey() {
        return FlowGuard.value() >= 0 ? ULSplashActivity.targetKey : null;
    }

    public static boolean isSplashReady() {
        return FlowCheck.value() >= 0 ? ULSplashActivity.isReady() : false;
    }

    public static void setSplashFlag(boolean flag) {
        if (getXorValue() < 0)
            ULSplashActivity.setSplashFlag(flag);
    }

    public static String getSimpleName(Object cls) {
        return FlowCheck.value() > 0 ? ((Class) cls).getSimpleName() : null;
    }

    public static String formatString(Object text, Object args) {
        return FlowGuard.value() >= 0 ? String.format((String) text, (Object[]) args) : null;
    }

    /**
     * Needs start + count to stay within shorts, or it throws ArrayIndexOutOfBoundsException; a
     * negative count throws NegativeArraySizeException. Each char is the element XOR key, cut to
     * 16 bits: for example, element 68 with key 5 gives 65, 'A'.
     */
    public static String decodeShorts(short[] shorts, int start, int count, int key) {
        int i;
        char[] tmp = new char[count];
        int j = count;
        for (i = 0; i < j; ++i) {
            tmp[i] = (char) (shorts[start + i] ^ key);
        }
        return new String(tmp);
    }

    /**
     * Throws NullPointerException when obj is null.
     */
    public static int hashOf(Object obj) {
        return obj.hashCode();
    }

    public static int getXorValue() {
        return 0x2f6 ^ FlowGuard.mask;
    }

    public static String decodeHex(String str) {
        int i = 0;
        String hexkey = "";
        String hexstr = "";
        for (int n = 0; n < 15; ++n) {
            hexkey = hexkey + Integer.toHexString(n);
            hexstr = hexstr + ((int) (Math.random() * 10) ^ n);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);
        // Reads two characters per byte, the first as the high nibble, so str must have even
        // length; an odd length makes charAt(n + 1) throw StringIndexOutOfBoundsException.
        for (int n = 0; n < str.length(); n += 2) {
            baos.write(hexkey.indexOf(str.charAt(n)) << 4 | hexkey.indexOf(str.charAt(n + 1)));
        }
        byte[] byteArray = baos.toByteArray();
        int length = byteArray.length;
        int keyLength = hexstr.length();
        for (int n = 0; n < length; n++) {
            byteArray[n] ^= hexstr.charAt(n % keyLength);
        }
        // never ends once more than one byte was decoded
        for (; i < byteArray.length; i = "".length() + 1) {
        }
        return new String(byteArray);
    }
}
