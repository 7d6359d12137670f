package com.velrilio.sdk.natives;

import android.content.Context;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WindMill ad SDK's native ad loader (an ad network, not rebuilt): the loaded ad
 * is made from the placement, its image an app resource (no network).
 */
public class WMNativeAd {
    public interface NativeAdLoadListener {
        void onLoaded(List<WMNativeAdData> ads);

        void onError(WindMillError error, String placementId);
    }

    private final Context context;
    private final String placementId;

    public WMNativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void loadAd(final NativeAdLoadListener listener) {
        WindMillAd.sharedAds().answerLoad(placementId, () -> {
            String image = "android.resource://" + context.getPackageName() + "/drawable/ul_demo_splash_logo";
            listener.onLoaded(Collections.singletonList(new WMNativeAdData("Ad " + placementId,
                    "Native ad for " + placementId, image, Collections.singletonList(image), "查看详情")));
        }, error -> listener.onError(error, placementId));
    }
}
