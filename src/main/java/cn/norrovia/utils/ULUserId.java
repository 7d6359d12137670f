package cn.norrovia.utils;

import android.content.Context;

import java.util.UUID;

/**
 * This install's user id: made once and kept in preferences.
 */
public class ULUserId {
    public static String get(Context context) {
        String id = SharedPrefsHelper.getInstance().getString(context, "ul_user", "userId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SharedPrefsHelper.getInstance().putString(context, "ul_user", "userId", id);
        }
        return id;
    }
}
