/*
 * Checks that ULAccountTask.reportEvent aggregates reports per event name and key into eventStats,
 * counting them and summing the named field, and that every report is also uploaded to the game
 * server.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ULAccountTaskTest {
    private static String event(String name, String key, String sum, int value) {
        return new JsonObject().add("event", name).add("key", key).add(sum, value).toString();
    }

    @Test
    public void eventsAreCountedAndUploadedToTheServer() {
        TestSupport.startApp();
        // Taken as a baseline so that only uploads from this test are counted.
        int uploaded = GameServer.events.size();
        ULAccountTask.reportEvent(event("coinChange", "gold", "change", -50));
        ULAccountTask.reportEvent(event("coinChange", "gold", "change", 20));
        ULAccountTask.reportEvent(event("levelComplete", "3", "time", 40));

        JsonObject gold = ULAccountTask.eventStats.get("coinChange").get("gold").asObject();
        assertEquals(2, gold.getInt("count", 0));
        // Two gold reports give count 2 and change -50 + 20 = -30.
        assertEquals(-30, gold.getInt("change", 0));
        JsonObject level = ULAccountTask.eventStats.get("levelComplete").get("3").asObject();
        assertEquals(1, level.getInt("count", 0));
        assertEquals(40, level.getInt("time", 0));
        // Expects two gold uploads, one per report, rather than a single aggregate.
        TestSupport.await(() -> GameServer.events.stream().skip(uploaded)
                .filter(e -> "gold".equals(e.get("event").asObject().getString("key", null))).count() == 2);
    }
}
