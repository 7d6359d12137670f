package com.czhj.sdk.common.json;

import com.google.gson.Gson;

/** Stand-in for Sigmob's JSON serializer (an ad service's library): hands on to Gson. */
public class JSONSerializer {
    private static final Gson GSON = new Gson();

    public static String Serialize(Object object) {
        return GSON.toJson(object);
    }
}
