package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.calronia.app.ActivityHelper;
import com.calronia.app.SdkHelper;
import com.calronia.app.StringDecoder;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULResource;
import np.ULGuard;

/**
 * The launcher: shows the splash, initialises the SDK, shows the configured splash ad and then
 * hands over to the game activity.
 */
public class ULSplashActivity extends Activity {
    /** The intent extra that the game activity gets when the splash started it. */
    public static String launchKey = "ul_launch_from_splash";
    /** The intent extra that names another game activity class to hand over to. */
    public static String targetKey = "ul_target_activity";

    public static ULSplashActivity splashActivity;
    /** Whether the config names a splash ad to show. */
    public static boolean splashFlag;
    public static boolean finished;
    private static boolean ready;
    private static boolean adShown;
    /** How long the splash waits for its ad to show. */
    public static final long AD_WAIT_MS = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!ULGuard.check(this)) {
            System.exit(0);
            this.finish();
            return;
        }
        super.onCreate(savedInstanceState);
        splashActivity = this;
        finished = false;
        ready = false;
        adShown = false;
        ActivityHelper.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        StringDecoder.setContentView(this, ULResource.getLayoutId(this, "ul_splash_layout"));
        NorroViaManager.init(this, new Runnable() {
            @Override
            public void run() {
                ready = true;
                SdkHelper.callSplashStep(ULSplashActivity.this);
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setSplashFlag(boolean flag) {
        splashFlag = flag;
    }

    public static void setAdShown(boolean shown) {
        adShown = shown;
    }

    public static boolean isActive() {
        return splashActivity != null && !StringDecoder.isFinished();
    }

    /**
     * After the SDK is ready: shows the configured splash ad, which goes on to the game when it
     * closes or fails; without one, or when none has shown in AD_WAIT_MS, goes on to the game.
     */
    public void nextStep() {
        if (!StringDecoder.isSplashReady() || StringDecoder.isFinished()) {
            return;
        }
        if (!SdkHelper.getSplashFlag()) {
            finishSplash(false);
            return;
        }
        NorroViaManager.showSplashAd();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adShown) {
                    finishSplash(false);
                }
            }
        }, AD_WAIT_MS);
    }

    /**
     * Hands over to the game activity and finishes the splash, once.
     */
    public static void finishSplash(boolean fromAd) {
        final ULSplashActivity activity = splashActivity;
        if (activity == null || StringDecoder.isFinished()) {
            return;
        }
        finished = true;
        String target = SdkHelper.intentStringExtra(activity.getIntent(), StringDecoder.getTargetKey());
        Intent intent = new Intent();
        intent.setClassName(activity, target != null ? target : NorroViaManager.getGameActivityClass());
        intent.putExtra(StringDecoder.getLaunchKey(), fromAd ? "ad" : "splash");
        activity.startActivity(intent);
        SdkHelper.finishActivity(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashActivity == this) {
            splashActivity = null;
        }
    }
}
