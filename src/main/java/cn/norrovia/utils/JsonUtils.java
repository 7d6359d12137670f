/*
 * Reads typed values out of minimal-json trees without throwing. Each reader checks for a null
 * container, a missing member or a wrong JSON type and returns the caller's default instead of
 * calling an asX method on the wrong type. The object readers all go through toJsonObject.
 * getErrorMessage combines getString and asString to pick a readable error text from a server
 * answer.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Null-safe reads from minimal-json values: each returns the default when the value is missing or
 * of another type.
 */
public class JsonUtils {
    public static JsonObject toJsonObject(JsonValue value, JsonObject defaultValue) {
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }

    public static JsonObject getJsonObject(JsonValue value, JsonObject defaultValue) {
        return toJsonObject(value, defaultValue);
    }

    public static JsonObject getJsonObject(JsonObject object, String name, JsonObject defaultValue) {
        return toJsonObject(object == null ? null : object.get(name), defaultValue);
    }

    public static JsonArray getJsonArray(JsonObject object, String name, JsonArray defaultValue) {
        JsonValue value = object == null ? null : object.get(name);
        return value != null && value.isArray() ? value.asArray() : defaultValue;
    }

    public static JsonObject getJsonObjectAt(JsonArray array, int index, JsonObject defaultValue) {
        // A null array or an index outside 0..size-1 gives the default instead of an
        // IndexOutOfBoundsException.
        return array == null || index < 0 || index >= array.size() ? defaultValue : toJsonObject(array.get(index), defaultValue);
    }

    public static String getString(JsonObject object, String name, String defaultValue) {
        JsonValue value = object == null ? null : object.get(name);
        return value != null && value.isString() ? value.asString() : defaultValue;
    }

    public static int getInt(JsonValue value, int defaultValue) {
        // A JSON null or a numeric string such as "5" is not a number here and gives the default.
        return value != null && value.isNumber() ? value.asInt() : defaultValue;
    }

    public static int getInt(JsonObject object, String name, int defaultValue) {
        return getInt(object == null ? null : object.get(name), defaultValue);
    }

    public static boolean getBoolean(JsonObject object, String name, boolean defaultValue) {
        JsonValue value = object == null ? null : object.get(name);
        return value != null && value.isBoolean() ? value.asBoolean() : defaultValue;
    }

    /** A string value as is, any other value as its JSON text. */
    public static String asString(JsonValue value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        // Non-string values keep their JSON form, e.g. the number 3 gives "3" and an object gives
        // its text with braces.
        return value.isString() ? value.asString() : value.toString();
    }

    /** The server's message ("msg") of an error answer, or the answer's text. */
    public static String getErrorMessage(JsonValue value, String defaultValue) {
        String msg = getString(toJsonObject(value, null), "msg", "");
        // Example: {"msg":"bad id"} gives "bad id"; {"code":2} has no msg, so its whole JSON text
        // comes back; an empty msg counts as missing, and a null answer gives the default.
        return msg.isEmpty() ? asString(value, defaultValue) : msg;
    }
}
