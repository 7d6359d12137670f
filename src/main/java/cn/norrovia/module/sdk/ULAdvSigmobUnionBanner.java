/*
 * Shows a WindMillAd banner at the bottom of the current activity. initAdv runs once per enabled
 * instance: it adds a container to the activity, full width or banner width on tablets, and calls
 * preloadAdv. loadAdv destroys any earlier banner and builds a new WMBannerView. Its listener
 * reports each event, sets load status 1 on success, or sets 3 and retries on error. showAdv
 * attaches a ready banner to the container. closeAdv destroys the banner, reports the close to the
 * caller and preloads again.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvUtil;
import cn.norrovia.base.Log2;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.banner.WMBannerAdListener;
import com.velrilio.sdk.banner.WMBannerAdRequest;
import com.velrilio.sdk.banner.WMBannerView;
import com.velrilio.sdk.models.AdInfo;

import report.AdEventReporter;

public class ULAdvSigmobUnionBanner extends ULAdvObjectBase {
    /**
     * Created once in initAdv and kept in the activity's content; each banner view is placed into
     * it and removed from it.
     */
    private FrameLayout bannerContainer;
    /**
     * Null until the first loadAdv, and replaced on every load.
     */
    private WMBannerView bannerView;

    public ULAdvSigmobUnionBanner(String adId) {
        // The third argument joins the class simple name and the ad id with an underscore; for
        // example, ad id 123 gives ULAdvSigmobUnionBanner_123.
        super(adId, ULAdvUtil.ULAdvType.banner.name(), String.format("%s%s%s", ULAdvSigmobUnionBanner.class.getSimpleName(), "_", adId));
    }

    @Override
    public String getModuleName() {
        // Ties this banner to ULAdvSigmobUnion through that class's simple name.
        return ULAdvSigmobUnion.class.getSimpleName();
    }

    @Override
    public void initAdv() {
        Activity activity = NorroVia.getCurrentActivity();

        // Returns before initialized is set, so a later call with an activity can still do the
        // setup.
        if (null == activity) {
            return;
        }

        if (!enabled) {
            return;
        }

        if (initialized) {
            return;
        }

        // Set before the container is added, so repeated calls never stack extra containers on the
        // activity.
        initialized = true;

        AdEventReporter.getInstance().report(getLogTag(), "initAdv", getAdvId());
        bannerContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (ULTool.isTablet(activity)) {
            // On tablets the width comes from ULTool.getBannerWidth instead of matching the
            // parent; the height always wraps the banner.
            params = new FrameLayout.LayoutParams(ULTool.getBannerWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // addContentView layers the container over the existing content, anchored bottom-centre by
        // the gravity set above.
        activity.addContentView(bannerContainer, params);

        preloadAdv();
    }

    @Override
    public void loadAdv() {
        // A new WMBannerView is created on every load; the previous one is destroyed first.
        destroyBanner();
        String placementId = getAdvId();
        // The request carries the placement id and ULUserId's value for the current activity, with
        // null as the third argument.
        WMBannerAdRequest request = new WMBannerAdRequest(placementId, ULUserId.get(NorroVia.getCurrentActivity()), null);//设置对应的位置 id，显示一些参数等

        //  1. 实例化 WMBannerView
        bannerView = new WMBannerView(NorroVia.getCurrentActivity());

        //  2. 设置 Banner 监听器
        bannerView.setAdListener(new WMBannerAdListener() {
            @Override
            public void onAdAutoRefreshed(AdInfo adInfo) {
                // Auto-refresh events only log and report; they neither change load status nor
                // call the base callbacks.
                Log2.info(getLogTag(), "onAdAutoRefreshed");
                AdEventReporter.getInstance().report(getLogTag(), "loadAdv", "onAdAutoRefreshed", getAdvId());
            }

            @Override
            public void onAdAutoRefreshFail(WindMillError windMillError, String s) {
                Log2.error(getLogTag(), "onAdAutoRefreshFail");
                AdEventReporter.getInstance().report(getLogTag(), "loadAdv", "onAdAutoRefreshFail", getAdvId());
            }

            @Override
            public void onAdLoadSuccess(String placementId) {
                Log2.info(getLogTag(), "onAdLoadSuccess");
                AdEventReporter.getInstance().report(getLogTag(), "loadAdv", "onAdLoadSuccess", getAdvId());
                onAdvLoaded();
                // Status 1 marks a loaded banner, and onAdLoadError sets 3.
                setLoadStatus(1);
            }

            @Override
            public void onAdLoadError(WindMillError windMillError, String placementId) {
                String error = ULAdvSigmobUnion.errorToString(windMillError);
                Log2.error(getLogTag(), "onAdLoadError:" + error);
                AdEventReporter.getInstance().report(getLogTag(), "loadAdv", "onAdLoadError", error, getAdvId());
                onAdvLoadFailed(error);
                setLoadStatus(3);
                // Only load errors trigger a retry; auto-refresh failures above are logged and
                // reported but not retried.
                retryLoad();
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                Log2.info(getLogTag(), "onAdClicked");
                AdEventReporter.getInstance().report(getLogTag(), "loadAdv", "onAdClicked", getAdvId());
                // The base callbacks get null because no ad data is passed on to them.
                onAdvClicked(null);
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                Log2.info(getLogTag(), "onAdShown");
                AdEventReporter.getInstance().report(getLogTag(), "loadAdv", "onAdShown", getAdvId());
                onAdvShown(null);
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                Log2.info(getLogTag(), "onAdClosed");
                AdEventReporter.getInstance().report(getLogTag(), "loadAdv", "onAdClosed", getAdvId());
                onAdvClosed(null);
            }

        });

        bannerView.loadAd(request);
    }

    @Override
    public void showAdv(JsonObject adv) {
        // A missing or unready banner fails the show, reports that to the caller and calls
        // preloadAdv so a later show can succeed.
        if (bannerView == null || !bannerView.isReady()) {
            String error = "adv is not ready";
            Log2.error(getLogTag(), error);
            onAdvShowFailed(error);
            sendShowFailResult(error);
            preloadAdv();
            return;
        }
        // The banner is only added here, once. The container was created once in initAdv.
        if (bannerView.getParent() == null) {
            bannerContainer.addView(bannerView);
        }
    }

    @Override
    public void releaseAdv() {

    }

    @Override
    public void closeAdv(JsonValue params) {
        AdEventReporter.getInstance().report(getLogTag(), "closeAdv", getAdvId());
        // The banner is destroyed rather than hidden, so the next show needs a fresh load, which
        // is why preloadAdv follows. sendResult gets code 1 with a fixed close message.
        destroyBanner();
        onAdvClosed(null);
        ULAdvUtil.sendResult(params, 1, "关闭广告");
        preloadAdv();
    }

    private void destroyBanner() {
        if (this.bannerView != null) {
            // The parent is looked up instead of assuming bannerContainer; a banner that was never
            // shown has no parent, so removal is skipped.
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            if (parent != null) {
                parent.removeView(bannerView);
            }
            // destroy runs whether or not the view was attached, and the field keeps pointing to
            // the destroyed view until loadAdv assigns a new one.
            bannerView.destroy();
        }
    }
}
