/*
 * Static Android helpers: a toast and an OK dialog, readers of the SDK config from ULConfig, the
 * app's version, label and screen size, and the encryption of request bodies. The methods do not
 * depend on each other; the config readers share ULConfig.getConfig and encryptData keys on
 * ULConfig.getGameId.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.eclipsesource.json.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.norrovia.base.ULConfig;

public class ULTool {
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** A titled message with an OK button. */
    public static void showMessage(Activity activity, String title, String msg) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
    }

    /** The effective SDK config. */
    public static JsonObject getConfig() {
        return ULConfig.getConfig();
    }

    public static String getConfigString(String name, String defaultValue) {
        return JsonUtils.getString(getConfig(), name, defaultValue);
    }

    public static int getConfigInt(String name, int defaultValue) {
        return JsonUtils.getInt(getConfig(), name, defaultValue);
    }

    public static int getVersionCode(Context context) {
        try {
            // The checked NameNotFoundException is caught so callers get 0 instead of handling it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name, like 0 for the code, means the package lookup failed.
            return "";
        }
    }

    /** Whether the screen is large or extra large. */
    public static boolean isTablet(Context context) {
        // screenLayout packs several fields; the mask keeps only the size bits, and the size
        // constants rise from small to xlarge, so >= LARGE takes large and extra large.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A tablet's banner width: 728dp, at most the screen width. */
    public static int getBannerWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // density turns dp into pixels: at density 2.0, 728dp is 1456px, so a 1200px-wide screen
        // gets 1200 and a 1600px one gets 1456.
        return Math.min(metrics.widthPixels, (int) (728 * metrics.density));
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The encoding of the SDK server's encrypted request bodies (sent with the header
     * isEncrypt: 1): AES/ECB/PKCS5Padding of the UTF-8 text, keyed with the MD5 of the game id.
     */
    public static byte[] encryptData(String text) {
        try {
            // MD5 yields 16 bytes, so the key is AES-128 whatever the game id's length.
            byte[] key = MessageDigest.getInstance("MD5").digest(ULConfig.getGameId().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure surfaces as an unchecked IllegalStateException wrapping the cause.
            throw new IllegalStateException(e);
        }
    }
}
