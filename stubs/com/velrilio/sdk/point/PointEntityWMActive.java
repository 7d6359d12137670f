package com.velrilio.sdk.point;

import com.velrilio.sdk.WindMillAd;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's activity point (an ad service, not rebuilt): its fields, and
 * commit, which hands it to the SDK's event upload.
 */
public class PointEntityWMActive {
    public String ac_type;
    public String category;
    public String active_id;
    public String duration;
    public String timestamp;
    public Map<String, String> options;

    public void setAc_type(String acType) {
        this.ac_type = acType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setActive_id(String activeId) {
        this.active_id = activeId;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options;
    }

    public void commit() {
        WindMillAd.sharedAds().upload(this);
    }
}
