/*
 * Reads and writes single string, boolean and int values in a SharedPreferences file named on each
 * call, through one shared instance. Every call opens the file again with MODE_PRIVATE, and every
 * write goes through apply, so it returns before the value reaches disk.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named SharedPreferences file.
 */
public class SharedPrefsHelper {
    private static final SharedPrefsHelper INSTANCE = new SharedPrefsHelper();

    public static SharedPrefsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The file name picks the store; a name not yet used gives an empty store, so the getters
     * return their defaults.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String file, String key, String defaultValue) {
        return prefs(context, file).getString(key, defaultValue);
    }

    public void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return prefs(context, file).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public int getInt(Context context, String file, String key, int defaultValue) {
        return prefs(context, file).getInt(key, defaultValue);
    }

    public void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }
}
