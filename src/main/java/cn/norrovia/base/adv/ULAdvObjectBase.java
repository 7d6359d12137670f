package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import cn.norrovia.launch.ULSplashActivity;
import report.AdEventReporter;

/**
 * One ad of a module. The module drives it through initAdv, loadAdv, showAdv, closeAdv and
 * releaseAdv; the splash ads override the same steps under loadAd, show, release and onRelease.
 * The report methods hand the ad's state to the game through the module.
 */
public abstract class ULAdvObjectBase {
    /** How long a failed load waits before it loads again. */
    public static final long RETRY_DELAY_MS = 10000;
    /** loadState while a load runs; setLoadStatus gives 1 when loaded and 3 when failed. */
    public static final int LOADING = 2;

    public boolean enabled = true;
    public boolean initialized;
    public boolean loadStarted;
    public int loadState;
    /** The params of the game's last show or close of this ad. */
    public JsonObject showParams;
    ULAdvBase module;
    private final String advId;
    private final String advType;
    private final String logTag;

    public ULAdvObjectBase(String advId, String advType, String logTag) {
        this.advId = advId;
        this.advType = advType;
        this.logTag = logTag;
    }

    public String getAdvId() {
        return advId;
    }

    public String getAdvType() {
        return advType;
    }

    public String getLogTag() {
        return logTag;
    }

    public String getPlacementId() {
        return advId;
    }

    public String getUnitId() {
        return advId;
    }

    public String getModuleName() {
        return module == null ? "" : module.getClass().getSimpleName();
    }

    public String getChannelName() {
        return getModuleName();
    }

    public void setAdShowing(boolean showing) {
    }

    // The lifecycle that the module calls.

    public void initAdv() {
        initialized = true;
    }

    public void loadAdv() {
        loadAd();
    }

    public void showAdv(JsonObject params) {
        show(params);
    }

    public void closeAdv(JsonValue params) {
    }

    public void releaseAdv() {
        release();
        onRelease();
    }

    // The same steps as the splash ads name them.

    public void loadAd() {
    }

    public void show(JsonObject params) {
    }

    public void release() {
    }

    public void onRelease() {
    }

    public void onPause() {
    }

    public void onExtra(JsonValue data) {
    }

    /** Loads unless the ad is not initialised or a load is running. */
    public void preloadAdv() {
        if (!initialized || loadState == LOADING) {
            return;
        }
        loadState = LOADING;
        loadAdv();
    }

    /** Loads again after RETRY_DELAY_MS. */
    public void retryLoad() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadAdv();
            }
        }, RETRY_DELAY_MS);
    }

    public void setLoadStatus(int status) {
        loadState = status;
    }

    // Reports.

    public void onAdvLoaded() {
        callback("loaded", "", null);
    }

    public void onAdvLoadFailed(String error) {
        callback("loadFailed", error, null);
    }

    public void onAdvShown(JsonObject info) {
        callback("shown", "", info);
    }

    public void onAdvShowFailed(String error) {
        callback("showFailed", error, null);
    }

    public void onAdvClicked(JsonObject info) {
        callback("clicked", "", info);
    }

    public void onAdvClosed(JsonObject info) {
        callback("closed", "", info);
    }

    /** Answers the game's last show request with the failure. */
    public void sendShowFailResult(String error) {
        ULAdvUtil.sendResult(showParams, 0, error);
    }

    public void onLoaded() {
        loadState = 1;
        onAdvLoaded();
    }

    public void onShown(JsonObject info) {
        onAdvShown(info);
    }

    public void onClosed(JsonObject info) {
        onAdvClosed(info);
    }

    public void reportClick(JsonObject info) {
        onAdvClicked(info);
    }

    public void reportError(String error) {
        AdEventReporter.getInstance().report(logTag, "error", error);
    }

    public void callbackModuleCheck(String info) {
        callback("moduleCheck", info, null);
    }

    /** The splash ad could not load: the splash goes on to the game. */
    public void onLoadError(String error) {
        loadState = 3;
        onAdvLoadFailed(error);
        ULSplashActivity.finishSplash(false);
    }

    /** The splash ad could not show: the splash goes on to the game. */
    public void showFail(String error, String detail) {
        onAdvShowFailed(error + ": " + detail);
        ULSplashActivity.finishSplash(false);
    }

    private void callback(String state, String msg, JsonObject info) {
        if (module == null) {
            return;
        }
        JsonObject result = new JsonObject().add("advId", advId).add("advType", advType).add("state", state).add("msg", msg);
        if (info != null) {
            result.add("info", info);
        }
        module.sendShowAdvCallBack(result.toString());
    }
}
