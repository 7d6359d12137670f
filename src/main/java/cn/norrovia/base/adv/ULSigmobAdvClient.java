package cn.norrovia.base.adv;

import android.app.Activity;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import adbase.AdItemSource;
import adbase.AdListener;
import adbase.AdViewFactory;
import adbase.NativeAdHolder;

/** The Sigmob native ads: an item factory per unit id, and the unit's loads. */
public class ULSigmobAdvClient {
    public interface NativeLoadCallback {
        void onLoadFailed(JsonObject params, String unitId, String placementId, String message);

        void onLoadSuccess(JsonObject params, String unitId, String title, NativeAdHolder ad);
    }

    private final Map<String, AdViewFactory> factories = new HashMap<>();
    private final Map<String, AdItemSource> items = new HashMap<>();

    /** The unit's item source of its last load, or null. */
    public AdItemSource getAdItem(String unitId) {
        return items.get(unitId);
    }

    public void registerFactory(String unitId, AdViewFactory factory) {
        factories.put(unitId, factory);
    }

    /** Loads the unit's ad for the placement with a new item source from the unit's factory. */
    public void loadNativeAd(Activity activity, final String unitId, final String placementId, final JsonObject params,
                             final NativeLoadCallback callback) {
        AdViewFactory factory = factories.get(unitId);
        if (factory == null) {
            callback.onLoadFailed(params, unitId, placementId, "no factory for unit " + unitId);
            return;
        }
        AdItemSource item = factory.create(activity, unitId, placementId, new AdListener() {
            @Override
            public void onAdLoaded(NativeAdHolder ad) {
                callback.onLoadSuccess(params, unitId, ad.getTitle(), ad);
            }

            @Override
            public void onAdFailed(String message) {
                callback.onLoadFailed(params, unitId, placementId, message);
            }
        });
        items.put(unitId, item);
        item.load();
    }
}
