/*
 * Shows a Sigmob splash ad through the SDK's WMSplashAd. loadAd only marks the load as started,
 * and show both loads and displays the ad in a full-screen container laid over the content of
 * ULSplashActivity. The SDK listener then triggers the base class reports for load, failure,
 * presentation, click and close. A failed load removes the container again, and a close finishes
 * the splash activity while it is active.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.Log2;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvUtil;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULUserId;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.splash.IWMSplashEyeAd;
import com.velrilio.sdk.splash.WMSplashAd;
import com.velrilio.sdk.splash.WMSplashAdListener;
import com.velrilio.sdk.splash.WMSplashAdRequest;

import report.AdEventReporter;

public class ULAdvSigmobUnionSplash extends ULAdvObjectBase {

    public final static String LOG_TAG = "ULAdvSigmobUnionSplash";
    /**
     * Sent as the app description of every splash request.
     */
    public final static String APP_DESC = "附近小伙伴都在玩";

    /**
     * Created on each show and laid over the activity; removeSplashContainer empties it, detaches
     * it and clears this field.
     */
    public FrameLayout mSplashContainer;
    /**
     * Holds the splash ad created by the most recent show; each show builds a new one.
     */
    public WMSplashAd mSplashAd;

    public ULAdvSigmobUnionSplash(String advId) {
        // The third argument joins the class name and the id with an underscore, e.g. advId "a1"
        // gives "ULAdvSigmobUnionSplash_a1".
        super(advId, ULAdvUtil.ULAdvType.splash.name(), String.format("%s%s%s", ULAdvSigmobUnionSplash.class.getSimpleName(), "_", advId));
    }

    @Override
    public String getChannelName() {
        return ULAdvSigmobUnion.class.getSimpleName();
    }


    @Override
    public void loadAd() {
        // 没有初始化成功，不能执行
        if (!initialized) return;
        // 每个对象只能执行一次加载广告请求
        if (loadStarted) return;
        // 开始加载
        loadStarted = true;
        loadState = 1;
    }


    @Override
    public void onExtra(JsonValue data) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void release() {

    }

    @Override
    public void show(JsonObject params) {

        Activity activity = ULSplashActivity.splashActivity;
        // 如果activity释放了，那么直接返回
        if (activity == null) {
            Log2.error(LOG_TAG, "开屏activity载体已被释放，无法展示开屏广告");
            showFail("开屏activity载体已被释放，无法展示开屏广告", "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }

        mSplashContainer = new FrameLayout(activity);

        // The container covers the whole activity. addContentView adds it on top of the existing
        // content.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        activity.addContentView(mSplashContainer, containerParams);

        //创建开屏广告请求
        WMSplashAdRequest splashAdRequest = new WMSplashAdRequest(getPlacementId(), ULUserId.get(activity), null);
        splashAdRequest.setAppTitle(ULTool.getAppName(activity));
        splashAdRequest.setAppDesc(APP_DESC);
        splashAdRequest.setDisableAutoHideAd(true);

        // 初始化开屏对象
        mSplashAd = new WMSplashAd(activity, splashAdRequest, new WMSplashAdListener() {
            @Override
            public void onSplashAdSuccessPresent(AdInfo adInfo) {
                Log2.info(LOG_TAG, "onSplashAdSuccessPresent");
                AdEventReporter.getInstance().report(LOG_TAG, "showAdv", "onSplashAdSuccessPresent", getPlacementId());
                // onShown gets null because no ad info JSON is built for this ad type.
                onShown(null);
                //通知activity广告展示成功
                ULSplashActivity.setAdShown(true);
            }

            @Override
            public void onSplashAdSuccessLoad(String placementId) {
                Log2.info(LOG_TAG, "onSplashAdSuccessLoad:" + "placementId=" + placementId);
                AdEventReporter.getInstance().report(LOG_TAG, "showAdv", "onSplashAdSuccessLoad", getPlacementId());
                onLoaded();
            }

            @Override
            public void onSplashAdFailToLoad(WindMillError windMillError, String placementId) {
                String errorMessage = ULAdvSigmobUnion.errorToString(windMillError);
                Log2.error(LOG_TAG, "onSplashAdFailToLoad:" + errorMessage);
                AdEventReporter.getInstance().report(LOG_TAG, "showAdv", "onSplashAdLoadFail", errorMessage, getPlacementId());
                // The container is removed before the failure is reported, so it no longer covers
                // the activity content.
                removeSplashContainer();
                onLoadError(errorMessage);
                reportError(errorMessage);
            }

            @Override
            public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iSplashEyeAd) {
                Log2.info(LOG_TAG, "onSplashClosed");
                AdEventReporter.getInstance().report(LOG_TAG, "showAdv", "onSplashClosed", getPlacementId());
                onClosed(null);
                // The activity is finished only while it is active, so a close after it has gone
                // does no more than report.
                if (ULSplashActivity.isActive()) ULSplashActivity.finishSplash(true);
            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {
                Log2.info(LOG_TAG, "onSplashAdClick");
                AdEventReporter.getInstance().report(LOG_TAG, "showAdv", "onSplashAdClick", getPlacementId());
                reportClick(null);
            }
        });

        // 开屏加载并展示
        mSplashAd.loadAdAndShow(mSplashContainer);
    }

    /**
     * 在主线程移除开屏容器
     */
    public final void removeSplashContainer() {
        // Posting to the main looper keeps the view removal on the UI thread, whatever thread
        // calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSplashContainer != null) {
                    mSplashContainer.removeAllViews();
                    ViewGroup parent = (ViewGroup) mSplashContainer.getParent();
                    // The field is cleared only once the container is detached; a container that
                    // has no parent keeps its reference.
                    if (parent != null) {
                        parent.removeView(mSplashContainer);
                        mSplashContainer = null;
                    }
                }
            }
        });
    }

}
