package com.velrilio.sdk.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's bid data of one waterfall entry (an ad service, not
 * rebuilt): the placement it belongs to and its fields by key.
 */
public class WaterfallFilterData {
    private final String placementId;
    private final Map<String, Object> values = new HashMap<>();

    public WaterfallFilterData(String placementId, Map<String, Object> values) {
        this.placementId = placementId;
        this.values.putAll(values);
    }

    public String getPlacementId() {
        return placementId;
    }

    public Object getWithKey(String key) {
        return values.get(key);
    }
}
