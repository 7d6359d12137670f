package cn.norrovia.utils;

import android.content.Context;

public class ULLocalizer {
    /**
     * The string resource of that name in the current locale, or defaultValue when there is none.
     */
    public static String getString(Context context, String name, String defaultValue) {
        int id = ULResource.getStringId(context, name);
        return id == 0 ? defaultValue : context.getString(id);
    }
}
