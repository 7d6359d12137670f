package com.velrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velrilio.sdk.point.PointEntityWMActive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.TestSupport;

/**
 * The session of a fresh process: pom.xml runs this class in a JVM of its own, since the start
 * starts the ad SDK once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class WindMillSessionTest {
    private static List<String> points() {
        List<String> out = new ArrayList<>();
        for (PointEntityWMActive p : WindMillAd.sharedAds().uploadedPoints) {
            out.add(p.category);
        }
        return out;
    }

    @Test
    public void theStartStartsASessionThatEndsWhenTheGameLeavesAndRestartsOnReturn() throws Exception {
        TestSupport.startApp();
        assertEquals("moving from the splash to the game keeps the session", List.of("session_start"), points());

        Thread.sleep(1100);
        TestSupport.game.pause().stop();
        PointEntityWMActive end = WindMillAd.sharedAds().uploadedPoints.get(1);
        assertEquals("session_end", end.category);
        assertTrue(end.duration, Long.parseLong(end.duration) >= 1);

        TestSupport.game.restart().resume();
        PointEntityWMActive again = WindMillAd.sharedAds().uploadedPoints.get(2);
        assertEquals("session_start", again.category);
        assertNotEquals(end.active_id, again.active_id);
        assertEquals("607", again.ac_type);

        // Left again, then back through a new screen while the game still lives: a new session.
        TestSupport.game.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("session_start", "session_end", "session_start", "session_end", "session_start"), points());
    }
}
