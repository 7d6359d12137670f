package com.taptap.sdk.core;

import org.json.JSONObject;

/**
 * Stand-in for TapTap's event tracking (outside code): keeps the user id that events are sent
 * with.
 */
public class TapTapEvent {
    public static String userId;

    public static void setUserId(String id, JSONObject properties) {
        userId = id;
    }
}
