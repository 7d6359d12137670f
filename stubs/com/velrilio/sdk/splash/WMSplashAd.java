package com.velrilio.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.models.AdInfo;

/**
 * Stand-in for the WindMill ad SDK's splash ad (an ad network, not rebuilt): a full-size screen
 * with the request's app title and description and a skip button; it closes on skip or after
 * SHOW_MILLIS, and reports its clicks.
 */
public class WMSplashAd {
    public static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final WMSplashAdRequest request;
    private final WMSplashAdListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean closed;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadAdAndShow(final ViewGroup container) {
        final String placementId = request.placementId;
        WindMillAd.sharedAds().answerLoad(placementId, () -> {
            listener.onSplashAdSuccessLoad(placementId);
            final AdInfo adInfo = new AdInfo();
            TextView ad = new TextView(activity);
            ad.setText("AD " + placementId + "\n" + request.appTitle + "\n" + request.appDesc);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x6a, 0x1b, 0x9a));
            ad.setGravity(Gravity.CENTER);
            ad.setOnClickListener(v -> listener.onSplashAdClicked(adInfo));
            container.addView(ad, new FrameLayout.LayoutParams(-1, -1));
            TextView skip = new TextView(activity);
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(Color.DKGRAY);
            skip.setPadding(24, 12, 24, 12);
            skip.setOnClickListener(v -> close(adInfo));
            container.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
            listener.onSplashAdSuccessPresent(adInfo);
            main.postDelayed(() -> close(adInfo), SHOW_MILLIS);
        }, error -> listener.onSplashAdFailToLoad(error, placementId));
    }

    private void close(AdInfo adInfo) {
        if (!closed) {
            closed = true;
            listener.onSplashClosed(adInfo, null);
        }
    }
}
