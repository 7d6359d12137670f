package com.velrilio.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.models.AdInfo;

/**
 * Stand-in for the WindMill ad SDK's banner view (an ad network, not rebuilt): a loaded banner is
 * a coloured strip naming its placement, with a close mark; it reports shown when attached, and
 * its clicks and close. The player's close removes it from its container and it is no longer ready.
 */
public class WMBannerView extends FrameLayout {
    private WMBannerAdListener listener;
    private AdInfo adInfo;
    private boolean ready;

    public WMBannerView(Context context) {
        super(context);
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final WMBannerAdRequest request) {
        WindMillAd.sharedAds().answerLoad(request.placementId, () -> {
            adInfo = new AdInfo();
            TextView ad = new TextView(getContext());
            ad.setText("AD " + request.placementId);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xc0));
            ad.setGravity(Gravity.CENTER);
            ad.setOnClickListener(v -> listener.onAdClicked(adInfo));
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
            TextView close = new TextView(getContext());
            close.setText("×");
            close.setTextColor(Color.WHITE);
            close.setOnClickListener(v -> {
                // A closed banner leaves its container and is used up.
                destroy();
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                listener.onAdClosed(adInfo);
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
            ready = true;
            listener.onAdLoadSuccess(request.placementId);
        }, error -> listener.onAdLoadError(error, request.placementId));
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ready) {
            listener.onAdShown(adInfo);
        }
    }

    public void destroy() {
        ready = false;
        removeAllViews();
    }
}
