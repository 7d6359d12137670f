package com.velrilio.sdk.banner;

import java.util.Map;

/** Stand-in for the WindMill ad SDK's banner request (an ad network, not rebuilt). */
public class WMBannerAdRequest {
    public final String placementId;

    public WMBannerAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
