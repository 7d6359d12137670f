/*
 * Turns a resource name into its numeric id for one type (layout, string, id, drawable or array),
 * searching the app's own package through Resources.getIdentifier.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package.
 */
public class ULResource {
    /**
     * Returns 0 when no resource of that name and type exists; ULLocalizer.getString treats 0 as
     * missing.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getArrayResId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }
}
