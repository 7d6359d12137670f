package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.norrovia.launch.ULSplashActivity;
import standin.GameActivity;
import standin.GameServer;
import standin.PaymentServer;
import standin.TunnelProxy;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for work that crosses the HTTP worker threads. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The game activity of the last start. */
    public static ActivityController<GameActivity> game;

    /** Starts the app as the launcher does and returns the game activity the splash hands to. */
    public static GameActivity startApp() {
        startServers();
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        // The configured splash ad shows first; the player skips it.
        await(() -> splash.isFinishing() || findText(splash.getWindow().getDecorView(), "跳过") != null);
        if (!splash.isFinishing()) {
            findText(splash.getWindow().getDecorView(), "跳过").performClick();
            await(splash::isFinishing);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        Assert.assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        game = Robolectric.buildActivity(GameActivity.class, next).setup();
        return game.get();
    }

    /** The shown view under root whose text is text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the stand-in servers that the start calls. */
    public static void startServers() {
        try {
            GameServer.start();
            PaymentServer.start();
            TunnelProxy.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
