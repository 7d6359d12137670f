package com.velrilio.sdk.banner;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

/** Stand-in for the WindMill ad SDK's banner listener (an ad network, not rebuilt). */
public interface WMBannerAdListener {
    void onAdAutoRefreshed(AdInfo adInfo);

    void onAdAutoRefreshFail(WindMillError error, String placementId);

    void onAdLoadSuccess(String placementId);

    void onAdLoadError(WindMillError error, String placementId);

    void onAdClicked(AdInfo adInfo);

    void onAdShown(AdInfo adInfo);

    void onAdClosed(AdInfo adInfo);
}
