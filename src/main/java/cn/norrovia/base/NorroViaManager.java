package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;

import app.taptap.TapTapPayHandler;
import app.taptap.TapUpdateChecker;
import app.taptap.TaptapLoginChannel;
import com.calronia.app.ActivityHelper;
import com.taptap.payment.checkout.initializer.TapCheckoutStarter;
import com.taptap.payment.core.initializer.TapPaymentCoreStarter;
import com.taptap.sdk.kit.internal.TapTapKit;
import com.eclipsesource.json.JsonObject;

import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.module.sdk.ULAdvSigmobUnion;
import cn.norrovia.module.sdk.ULAdvSigmobUnionBanner;
import cn.norrovia.module.sdk.ULAdvSigmobUnionNativeSplash;
import cn.norrovia.module.sdk.ULAdvSigmobUnionSplash;
import cn.norrovia.utils.SharedPrefsHelper;
import cn.norrovia.utils.ULTool;
import standin.GameActivity;

/**
 * The SDK's start-up: loads the config and remote config, then lets the splash go on to the game.
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";

    /** The effective SDK config, set once the start has loaded it. */
    public static JsonObject sdkConfig = new JsonObject();
    private static String userId = "";
    private static boolean modulesCreated;
    /** The TapTap channel, when the config names it. */
    public static TaptapLoginChannel taptapLoginChannel;
    /** The TapTap purchase handler, when the config names the TapTap channel. */
    public static TapTapPayHandler taptapPayHandler;
    /** The TapTap update check, when the config names the TapTap channel. */
    public static TapUpdateChecker tapUpdateChecker;
    /** The Sigmob ad module, when the config names its app id. */
    public static ULAdvSigmobUnion sigmobUnion;

    public static void init(Activity splash, final Runnable ready) {
        ULAccountTask.init(splash);
        MCULManager.register();
        ConfigSource.load(new Runnable() {
            @Override
            public void run() {
                sdkConfig = ConfigSource.getEffectiveConfig();
                Log2.info(TAG, "SDK config ready");
                createModules();
                ready.run();
            }
        });
    }

    /** Starts the TapTap kit for this application and creates the configured modules once. */
    private static void createModules() {
        boolean taptap = !ULTool.getConfigString("s_sdk_taptap_appid", "").isEmpty();
        if (taptap) {
            Application app = NorroVia.getApplication();
            TapTapKit.INSTANCE.init(app, ULTool.getConfigString("s_sdk_taptap_server_host", ""), false);
            TapPaymentCoreStarter.INSTANCE.init(app);
            TapCheckoutStarter.INSTANCE.init(ULTool.getConfigString("s_sdk_taptap_appid", ""));
            // The TapTap pay handler sells each pay point by its payCode as a product of TapTap's backend.
            SharedPrefsHelper.getInstance().putBoolean(app, "ul_mc_config", "isChannelPMS", true);
        }
        if (!modulesCreated) {
            modulesCreated = true;
            createChannelModules(taptap);
        }
        ActivityHelper.setSplashFlag(sigmobUnion != null && !splashAdId().isEmpty());
    }

    private static void createChannelModules(boolean taptap) {
        if (taptap) {
            taptapLoginChannel = new TaptapLoginChannel();
            taptapPayHandler = new TapTapPayHandler(taptapLoginChannel);
            tapUpdateChecker = new TapUpdateChecker();
        }
        if (!ULTool.getConfigString("s_sdk_adv_sigmob_union_appid", "").isEmpty()) {
            sigmobUnion = new ULAdvSigmobUnion();
            String bannerId = ULTool.getConfigString("s_sdk_adv_sigmob_union_banner_id", "");
            if (!bannerId.isEmpty()) {
                sigmobUnion.addAdv(new ULAdvSigmobUnionBanner(bannerId));
            }
            sigmobUnion.onInitModule();
        }
    }

    private static String splashAdId() {
        String id = ULTool.getConfigString("s_sdk_adv_sigmob_union_splash_id", "");
        return id.isEmpty() ? ULTool.getConfigString("s_sdk_adv_sigmob_union_native_splash_id", "") : id;
    }

    /** Shows the configured splash ad (a native one when only that is configured) over the splash. */
    public static void showSplashAd() {
        String id = splashAdId();
        ULAdvObjectBase ad = sigmobUnion.getAdv(id);
        if (ad == null) {
            ad = ULTool.getConfigString("s_sdk_adv_sigmob_union_splash_id", "").isEmpty()
                    ? new ULAdvSigmobUnionNativeSplash(id) : new ULAdvSigmobUnionSplash(id);
        }
        sigmobUnion.showSplash(ad, new JsonObject());
    }

    public static String getGameActivityClass() {
        return GameActivity.class.getName();
    }

    /** The running game activity, or null before the splash has handed over. */
    public static Activity getGameActivity() {
        return GameActivity.instance;
    }

    /** Hands a call to the game. */
    public static void JsonRpcCall(String path, JsonObject data) {
        Log2.info(TAG, "JsonRpcCall " + path + " " + data);
        GameActivity.onJsonRpcCall(path, data.toString());
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    /** Leaves the game: lets the game know, then ends the process. */
    public static void exitGame(JsonObject params) {
        JsonRpcCall("/c/exitGame", params == null ? new JsonObject() : params);
        Activity game = getGameActivity();
        if (game != null) {
            game.finishAffinity();
        }
        ActivityHelper.exitProcess(0);
    }

    public static void quit() {
        exitGame(null);
    }
}
