package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrovia.utils.SharedPrefsHelper;
import standin.GameServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ULAccountTaskTest {
    private static String event(String name, String key, String sum, int value) {
        JsonObject event = new JsonObject().add("event", name).add("key", key);
        return (sum == null ? event : event.add(sum, value)).toString();
    }

    @Test
    public void eventsAreCountedAndUploadedToTheServer() {
        TestSupport.startApp();
        int uploaded = GameServer.events.size();
        ULAccountTask.reportEvent(event("coinChange", "gold", "change", -50));
        ULAccountTask.reportEvent(event("coinChange", "gold", "change", 20));
        ULAccountTask.reportEvent(event("levelComplete", "3", "time", 40));

        JsonObject gold = ULAccountTask.eventStats.get("coinChange").get("gold").asObject();
        assertEquals(2, gold.getInt("count", 0));
        assertEquals(-30, gold.getInt("change", 0));
        JsonObject level = ULAccountTask.eventStats.get("levelComplete").get("3").asObject();
        assertEquals(1, level.getInt("count", 0));
        assertEquals(40, level.getInt("time", 0));
        TestSupport.await(() -> GameServer.events.stream().skip(uploaded)
                .filter(e -> "gold".equals(e.get("event").asObject().getString("key", null))).count() == 2);
    }

    @Test
    public void theTestSwitchSendsEventsToTheTestAddressFromTheNextStart() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        prefs.putBoolean(context, "ul_mc_config", "isTestAccountOpen", true);
        prefs.putString(context, "ul_mc_config", "testAccountAddr", ULAccountTask.defaultTestAccountAddr);
        prefs.putString(context, "ul_mc_config", "testAccountId", "qa-7");
        prefs.putString(context, "ul_mc_config", "testUserId", "tester");
        TestSupport.startApp();
        int before = GameServer.testEvents.size();
        ULAccountTask.reportEvent(event("itemBuy", "sword", null, 0));

        TestSupport.await(() -> GameServer.testEvents.stream().skip(before)
                .anyMatch(e -> "sword".equals(e.get("event").asObject().getString("key", null))));
        JsonObject received = GameServer.testEvents.stream().skip(before)
                .filter(e -> "sword".equals(e.get("event").asObject().getString("key", null))).findFirst().get();
        assertEquals("qa-7", received.getString("testId", null));
        assertEquals("tester", received.getString("userId", null));
    }
}
