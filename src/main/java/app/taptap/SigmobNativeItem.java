/*
 * Loads one Sigmob native ad and reports it back through the AdListener it was built with. On
 * success, it wraps the ad in an empty full-screen FrameLayout laid over the activity. Clicks on
 * that layout go out as an event bus post carrying the unit id.
 */
package app.taptap;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eclipsesource.json.JsonObject;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.natives.WMNativeAd;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;

import adbase.AdItemSource;
import adbase.AdListener;
import adbase.NativeAdHolder;
import cn.norrovia.events.ULEventBus;

/**
 * A Sigmob native ad unit: loads the slot's ad and hands it on in a full-screen container over the
 * activity; a click on the container is posted as the native splash click.
 */
public class SigmobNativeItem implements AdItemSource {
    private final Activity activity;
    private final String unitId;
    private final String slotId;
    private final AdListener adListener;

    public SigmobNativeItem(Activity activity, String unitId, String slotId, AdListener adListener) {
        this.activity = activity;
        this.unitId = unitId;
        this.slotId = slotId;
        this.adListener = adListener;
    }

    @Override
    public void load() {
        // A new WMNativeAd is made for each load, and it is keyed by slotId; unitId is only used
        // to label the click event.
        new WMNativeAd(activity, slotId).loadAd(new WMNativeAd.NativeAdLoadListener() {
            @Override
            public void onLoaded(List<WMNativeAdData> ads) {
                // Only the first ad in the list is used; any others are dropped.
                WMNativeAdData ad = ads.get(0);
                FrameLayout container = new FrameLayout(activity);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ULEventBus.getInstance().post("eventOnSigmobNativeSplashClick", new JsonObject().add("unitId", unitId));
                    }
                });
                // The container is attached over the activity's content before the listener
                // receives it. The holder therefore hands over a view that is already on screen
                // and fills both directions.
                activity.addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                adListener.onAdLoaded(new NativeAdHolder(ad, ad.getTitle(), container));
            }

            @Override
            public void onError(WindMillError error, String placementId) {
                // Only the error's string form is passed on, and placementId is not;
                // String.valueOf turns a null error into the text null.
                adListener.onAdFailed(String.valueOf(error));
            }
        });
    }
}
