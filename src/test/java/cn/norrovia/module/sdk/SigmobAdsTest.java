/*
 * Exercises the Sigmob ad module under Robolectric by driving banner, splash and native splash ads
 * through event-bus posts or a launched splash activity. Each test then checks the views the ads
 * add, the state callbacks the module posts, the JSON-RPC calls made to the game and the activity
 * the splash hands over to. Placement failures and silences are set on the shared WindMillAd
 * instance before an ad loads, and reset() clears them with the splash id override after every
 * test. Time-dependent steps such as the retry, the countdown and the splash show time advance the
 * main looper clock through idle() instead of sleeping.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.eclipsesource.json.JsonObject;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.banner.WMBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEventBus;
import cn.norrovia.launch.ULSplashActivity;
import standin.GameActivity;
import standin.GameServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SigmobAdsTest {
    private static final String BANNER = "banner-10001";
    private static final String SPLASH = "splash-10001";
    private static final String NATIVE = "native-splash-10001";
    /** The ad states the module hands to the game, as "advId state msg". */
    private final List<String> states = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        TestSupport.startServers();
        // Each callback's JSON is flattened to one "advId state msg" string, and a missing key
        // becomes empty, so a state with no msg ends in a space; that is why assertions such as
        // BANNER + " loaded " carry a trailing space.
        ULEventBus.getInstance().addListener("eventShowSigmobUnionAdvCallBack", 0, event -> {
            JsonObject state = com.eclipsesource.json.Json.parse((String) event.data).asObject();
            states.add(state.getString("advId", "") + " " + state.getString("state", "") + " " + state.getString("msg", ""));
        });
        // Cleared so that jsonRpcCalls.get(0) in a test refers to that test's first call.
        GameActivity.jsonRpcCalls.clear();
    }

    @After
    public void reset() {
        // WindMillAd.sharedAds() and GameServer.COP are shared across test instances, so placement
        // sets and the splash id override must be undone here or they leak into the next test.
        WindMillAd.sharedAds().failingPlacements.clear();
        WindMillAd.sharedAds().silentPlacements.clear();
        GameServer.COP.remove("s_sdk_adv_sigmob_union_splash_id");
    }

    /** Lets the main looper's clock run on by millis, 10 ms at a time. */
    private static void idle(long millis) {
        // Runs tasks already due first, so idle(0) only flushes pending work without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
        // A millis value that is not a multiple of 10 rounds up: for idle(155) t takes 0, 10, …,
        // 150, which is 16 steps or 160 ms.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void useNativeSplash() {
        // With this override, the launch takes the native splash path (NATIVE) rather than the
        // splash ad, as the native tests assert.
        GameServer.COP.set("s_sdk_adv_sigmob_union_splash_id", "");
    }

    /** Launches the splash as the launcher does and waits until its ad has answered. */
    private static ULSplashActivity launch(BooleanSupplier answered) {
        // setup() takes the activity through create, start and resume; the caller's condition
        // decides when the ad's answer counts as arrived.
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        TestSupport.await(answered);
        return splash;
    }

    private static String handedTo(ULSplashActivity splash) {
        // getNextStartedActivity consumes the intent, so a second call on the same splash would
        // not see this one again.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The launchKey extra tells which path handed over: "ad" after an ad closed and "splash"
        // when it went on without one.
        return next.getStringExtra(ULSplashActivity.launchKey);
    }

    @Test
    public void theStartInitialisesTheModuleAndAFailedStartIsReported() {
        TestSupport.startApp();
        assertTrue(NorroViaManager.sigmobUnion.isInitSuccess());
        assertEquals("sigmob-10001", WindMillAd.sharedAds().appId);

        // A blank appid makes the next initialisation fail; the finally block restores it so later
        // tests start normally.
        GameServer.COP.set("s_sdk_adv_sigmob_union_appid", "");
        try {
            TestSupport.startApp();
            // A fresh module is initialised by hand so that its own isInitSuccess reflects the
            // blank appid.
            ULAdvSigmobUnion failed = new ULAdvSigmobUnion();
            failed.onInitModule();
            // Flushes work posted during onInitModule before the result is checked.
            idle(0);
            assertFalse(failed.isInitSuccess());
            // The failure is expected in the server's event log with code 600100 and its message.
            TestSupport.await(() -> GameServer.events.toString().contains("onInitFailed:code=600100,msg=appId is empty"));
        } finally {
            GameServer.COP.remove("s_sdk_adv_sigmob_union_appid");
        }
    }

    @Test
    public void theBannerRetriesAFailedLoadShowsAtTheBottomAndCloses() {
        GameActivity game = TestSupport.startApp();
        // The first load fails, so a show posted before any load answers at once with code 0 "adv
        // is not ready", before any idle.
        WindMillAd.sharedAds().failingPlacements.add(BANNER);
        JsonObject show = new JsonObject().add("advId", BANNER);
        ULEventBus.getInstance().post("eventShowSigmobBanner", show);
        assertTrue(GameActivity.jsonRpcCalls.toString(), GameActivity.jsonRpcCalls.get(0).contains("\"code\":0,\"msg\":\"adv is not ready\""));
        idle(0);
        // The load failure's msg carries the WindMillError text.
        assertTrue(states.toString(), states.contains(BANNER + " loadFailed WindMillError(600200, no ad fill for " + BANNER + ")"));

        WindMillAd.sharedAds().failingPlacements.clear();
        // Once failures are cleared, advancing by RETRY_DELAY_MS lets the scheduled retry load
        // run, and this time it succeeds.
        idle(ULAdvObjectBase.RETRY_DELAY_MS);
        assertTrue(states.toString(), states.contains(BANNER + " loaded "));
        ULEventBus.getInstance().post("eventShowSigmobBanner", show);
        idle(0);
        // findText returns the ad's text view; its parent is the WMBannerView, and that view's
        // parent is the FrameLayout container, whose gravity pins it to the bottom centre.
        WMBannerView banner = (WMBannerView) TestSupport.findText(game.getWindow().getDecorView(), "AD " + BANNER).getParent();
        FrameLayout container = (FrameLayout) banner.getParent();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertTrue(states.toString(), states.contains(BANNER + " shown "));
        ULEventBus.getInstance().post("eventShowSigmobBanner", show);
        idle(0);
        // A repeated show while the banner is up must not add a second child.
        assertEquals("a second show keeps the one banner", 1, container.getChildCount());

        // The player closes it; the next show loads a new one.
        TestSupport.findText(banner, "×").performClick();
        // The close button detaches the banner view, so the ad counts as not ready again and the
        // next show starts a new load.
        assertNull(banner.getParent());
        GameActivity.jsonRpcCalls.clear();
        ULEventBus.getInstance().post("eventShowSigmobBanner", show);
        assertTrue(GameActivity.jsonRpcCalls.toString(), GameActivity.jsonRpcCalls.get(0).contains("\"msg\":\"adv is not ready\""));
        idle(0);
        ULEventBus.getInstance().post("eventShowSigmobBanner", show);
        idle(0);
        // The reloaded banner is a new view, but it goes into the same container.
        banner = (WMBannerView) TestSupport.findText(game.getWindow().getDecorView(), "AD " + BANNER).getParent();
        assertEquals(container, banner.getParent());

        // A show event with close=true removes the banner, empties it and answers with code 1.
        ULEventBus.getInstance().post("eventShowSigmobBanner", new JsonObject().add("advId", BANNER).add("close", true));
        assertNull(banner.getParent());
        assertEquals(0, banner.getChildCount());
        assertTrue(GameActivity.jsonRpcCalls.toString(), GameActivity.jsonRpcCalls.toString().contains("\"code\":1,\"msg\":\"关闭广告\""));
    }

    @Test
    public void theSplashAdShowsOverTheSplashAndItsCloseHandsOverToTheGame() {
        ULSplashActivity splash = launch(() -> states.contains(SPLASH + " shown "));
        assertNotNull(TestSupport.findText(splash.getWindow().getDecorView(), "AD " + SPLASH + "\nGame\n附近小伙伴都在玩"));
        assertFalse(splash.isFinishing());

        idle(com.velrilio.sdk.splash.WMSplashAd.SHOW_MILLIS);
        assertTrue(splash.isFinishing());
        assertEquals("ad", handedTo(splash));
    }

    @Test
    public void aFailedSplashLoadRemovesItsContainerAndGoesOn() {
        WindMillAd.sharedAds().failingPlacements.add(SPLASH);
        ULSplashActivity splash = launch(() -> states.toString().contains(SPLASH + " loadFailed"));
        idle(0);
        assertTrue(splash.isFinishing());
        assertEquals("splash", handedTo(splash));
        // After a failed load the splash ad drops its container reference.
        assertNull(((ULAdvSigmobUnionSplash) NorroViaManager.sigmobUnion.getAdv(SPLASH)).mSplashContainer);
    }

    @Test
    public void theNativeSplashShowsTheAdCountsDownReportsClicksAndCloses() {
        useNativeSplash();
        // The condition waits both for the static splashActivity to be set and for the native ad's
        // text to be rendered.
        ULSplashActivity splash = launch(() -> ULSplashActivity.splashActivity != null
                && TestSupport.findText(ULSplashActivity.splashActivity.getWindow().getDecorView(), "Ad " + NATIVE) != null);
        View root = splash.getWindow().getDecorView();
        assertNotNull(TestSupport.findText(root, "Native ad for " + NATIVE));
        ULAdvSigmobUnionNativeSplash ad = (ULAdvSigmobUnionNativeSplash) NorroViaManager.sigmobUnion.getAdv(NATIVE);
        assertEquals("android.resource://com.calronia.app/drawable/ul_demo_splash_logo", ad.imageUrl);
        assertTrue(GameActivity.jsonRpcCalls.toString(), GameActivity.jsonRpcCalls.toString().contains("/c/nativeAdvLoadResult {\"code\":1"));
        assertTrue(states.toString(), states.contains(NATIVE + " shown "));

        ((View) TestSupport.findText(root, "Ad " + NATIVE).getParent().getParent().getParent()).performClick();
        assertTrue(states.toString(), states.contains(NATIVE + " clicked "));
        assertTrue(GameActivity.jsonRpcCalls.toString().contains("/c/nativeAdvClickResult {\"code\":1,\"msg\":\"点击成功\""));

        // The countdown starts at 5 s: after 1000 ms it shows "4s", after 4000 ms in total the
        // splash is still open, and at 5000 ms it finishes.
        assertEquals("5s", ad.timeTextView.getText().toString());
        idle(1000);
        assertEquals("4s", ad.timeTextView.getText().toString());
        idle(3000);
        assertFalse(splash.isFinishing());
        idle(1000);
        assertTrue(splash.isFinishing());
        assertEquals("ad", handedTo(splash));
    }

    @Test
    public void skippingTheNativeSplashClosesItAfter200MsAndTheNextCountdownStartsAt5() {
        useNativeSplash();
        BooleanSupplier skipShown = () -> ULSplashActivity.splashActivity != null
                && TestSupport.findText(ULSplashActivity.splashActivity.getWindow().getDecorView(), "跳过") != null;
        ULSplashActivity splash = launch(skipShown);
        ULAdvSigmobUnionNativeSplash ad = (ULAdvSigmobUnionNativeSplash) NorroViaManager.sigmobUnion.getAdv(NATIVE);
        // After 3000 ms the countdown is at "2s"; skipping then finishes the splash after more
        // than 150 ms and within 250 ms.
        idle(3000);
        assertEquals("2s", ad.timeTextView.getText().toString());
        TestSupport.findText(splash.getWindow().getDecorView(), "跳过").performClick();
        idle(150);
        assertFalse(splash.isFinishing());
        idle(100);
        assertTrue(splash.isFinishing());

        // Comparing against the first activity keeps the condition from matching the old splash's
        // skip button.
        ULSplashActivity again = launch(() -> ULSplashActivity.splashActivity != splash && skipShown.getAsBoolean());
        idle(1000);
        // The same ad object is reused, and its countdown restarts at 5, so after 1000 ms it reads
        // "4s".
        assertEquals("4s", ad.timeTextView.getText().toString());
        TestSupport.findText(again.getWindow().getDecorView(), "跳过").performClick();
        // Lets the second skip's delayed close run.
        idle(200);
    }

    @Test
    public void aNativeSplashWithNoAnswerIn3sFailsAndGoesOn() throws InterruptedException {
        useNativeSplash();
        // A silent placement never answers, so the native splash fails after its 3 s limit and
        // goes on with "splash".
        WindMillAd.sharedAds().silentPlacements.add(NATIVE);
        ULSplashActivity splash = launch(() -> states.contains(NATIVE + " loadFailed request time is too lang"));
        assertTrue(splash.isFinishing());
        assertEquals("splash", handedTo(splash));

        // A splash closed before the answer: the timeout ends quietly.
        ULAdvSigmobUnionNativeSplash ad = (ULAdvSigmobUnionNativeSplash) NorroViaManager.sigmobUnion.getAdv(NATIVE);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The timeout fires outside the test thread, where an exception would not fail the test by
        // itself, so a recording handler collects any crash instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<ULSplashActivity> again = Robolectric.buildActivity(ULSplashActivity.class).setup();
            TestSupport.await(() -> ad.requestTimer != null);
            again.pause().stop().destroy();
            // Sleeps in real time past the 3 s limit so that the timeout fires after the activity
            // has been destroyed.
            Thread.sleep(3300);
        } finally {
            // Restored in finally so that a failing await or sleep does not leave the recording
            // handler installed.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), crashes);
    }
}
