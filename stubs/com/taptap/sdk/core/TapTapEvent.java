package com.taptap.sdk.core;

import org.json.JSONObject;

/** Stand-in for TapTap's event tracking (outside code): takes the user id that events are sent with. */
public class TapTapEvent {
    public static void setUserId(String id, JSONObject properties) {
    }
}
