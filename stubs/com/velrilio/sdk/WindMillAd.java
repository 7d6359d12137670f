package com.velrilio.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrilio.sdk.point.PointEntityWMActive;
import com.velrilio.sdk.session.SessionTracker;
import com.velrilio.sdk.utils.LifecycleMonitor;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the WindMill ad SDK's entry point (an ad network, not rebuilt; no network): start
 * succeeds for any app id that is not empty and starts the session tracking, as the SDK does;
 * the points it would upload are kept in memory. Its ads are made from the request and load at
 * once, unless a test's own call names their placement in failingPlacements or silentPlacements.
 */
public class WindMillAd {
    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int errorCode, String message);
    }

    private static final WindMillAd INSTANCE = new WindMillAd();

    /** The points handed to the event upload, oldest first. */
    public final List<PointEntityWMActive> uploadedPoints = new CopyOnWriteArrayList<>();
    public volatile String appId;
    /** Placements whose loads fail (a test's own call adds them). */
    public final Set<String> failingPlacements = ConcurrentHashMap.newKeySet();
    /** Placements whose loads never answer (a test's own call adds them). */
    public final Set<String> silentPlacements = ConcurrentHashMap.newKeySet();

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void setAdult(boolean adult) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setWxOpenAppId(String wxOpenAppId) {
    }

    public void startWithAppId(Application app, final String appId, WMAdConfig config, final WindMillAdInitListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(appId)) {
            main.post(() -> listener.onInitFailed(600100, "appId is empty"));
            return;
        }
        this.appId = appId;
        LifecycleMonitor.getInstance().init(app);
        SessionTracker.getInstance(app);
        main.post(listener::onInitSuccess);
    }

    /**
     * Answers a load on the main thread: the error for a failing placement, nothing for a silent
     * one, else success.
     */
    public void answerLoad(String placementId, final Runnable success, final LoadFailure failure) {
        if (silentPlacements.contains(placementId)) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (failingPlacements.contains(placementId)) {
            main.post(() -> failure.onFailure(new WindMillError(600200, "no ad fill for " + placementId)));
        } else {
            main.post(success);
        }
    }

    public interface LoadFailure {
        void onFailure(WindMillError error);
    }

    /** The SDK's event upload. */
    public void upload(PointEntityWMActive point) {
        uploadedPoints.add(point);
    }
}
