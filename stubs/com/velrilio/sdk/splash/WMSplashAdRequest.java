package com.velrilio.sdk.splash;

import java.util.Map;

/** Stand-in for the WindMill ad SDK's splash request (an ad network, not rebuilt). */
public class WMSplashAdRequest {
    public final String placementId;
    public String appTitle;
    public String appDesc;

    public WMSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public void setDisableAutoHideAd(boolean disable) {
    }
}
