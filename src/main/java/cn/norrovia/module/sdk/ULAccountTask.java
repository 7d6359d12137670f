/*
 * Sends feedback and game events as UTF-8 JSON POST bodies, logging each answer or error under the
 * request's name. reportEvent first counts every event into the shared eventStats map. While the
 * test-statistics switch is on, it sends to the stored test address with the stored test ids
 * instead of the SDK server. init reads that switch and those values from preferences; until it
 * runs, the switch is off and events go to the server.
 */
package cn.norrovia.module.sdk;

import android.content.Context;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.norrovia.base.Log2;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULConfig;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.JsonUtils;
import cn.norrovia.utils.SharedPrefsHelper;

/**
 * Account-side requests to the game's SDK server: feedback and event statistics.
 */
public class ULAccountTask {
    private static final String TAG = "ULAccountTask";
    private static final String PREFS = "ul_mc_config";

    /** The test-statistics address, id and user id offered before any are stored. */
    public static String defaultTestAccountAddr = JsonUtils.getString(ULConfig.getDefaultConfig(), "testStatAddr", "");
    public static String defaultTestAccountId = "";
    public static String defaultTestUserId = "";

    /** Per event name, per key: {"count", and "change" or "time" where the event has one}. */
    public static final Map<String, JsonObject> eventStats = new ConcurrentHashMap<>();

    private static boolean testAccountOpen;
    private static String testAccountAddr;
    private static String testAccountId;
    private static String testUserId;

    /** Reads the test-statistics switch, which applies from this start on. */
    public static void init(Context context) {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        // Values are kept as read here; later changes to the preferences apply only after init
        // runs again.
        testAccountOpen = prefs.getBoolean(context, PREFS, "isTestAccountOpen", false);
        testAccountAddr = prefs.getString(context, PREFS, "testAccountAddr", defaultTestAccountAddr);
        testAccountId = prefs.getString(context, PREFS, "testAccountId", defaultTestAccountId);
        testUserId = prefs.getString(context, PREFS, "testUserId", defaultTestUserId);
    }

    public static void submitFeedback(String type, String title, String content) {
        JsonObject body = new JsonObject()
                .add("gameId", ULConfig.getGameId())
                .add("channelId", ULConfig.getChannelId())
                .add("type", type)
                .add("title", title)
                .add("content", content);
        post(ULConfig.getSdkServerHost() + "/sdkserver/feedback", body, "submitFeedback");
    }

    /**
     * Counts the event ({"event": name, "key": ..., and "change" or "time"}) into eventStats and
     * uploads it to the SDK server, or to the test-statistics address with the test ids while that
     * switch is on.
     */
    public static void reportEvent(String eventJson) {
        // Text that is not a JSON object throws here, before anything is counted or sent.
        JsonObject event = Json.parse(eventJson).asObject();
        count(event);
        JsonObject body = new JsonObject()
                .add("gameId", ULConfig.getGameId())
                .add("channelId", ULConfig.getChannelId())
                .add("cv", ULConfig.getCv())
                .add("event", event);
        if (testAccountOpen) {
            // add appends to and returns the same object, so the test ids join the body already
            // built.
            post(testAccountAddr, body.add("testId", testAccountId).add("userId", testUserId), "reportEvent");
        } else {
            post(ULConfig.getSdkServerHost() + "/sdkserver/event", body.add("userId", NorroViaManager.getUserId()), "reportEvent");
        }
    }

    /**
     * Synchronized because the ConcurrentHashMap guards only its own entries, not the nested
     * JsonObjects this method reads and updates.
     */
    private static synchronized void count(JsonObject event) {
        // A missing or non-string name or key is counted under the empty string.
        String name = JsonUtils.getString(event, "event", "");
        String key = JsonUtils.getString(event, "key", "");
        JsonObject byKey = eventStats.get(name);
        if (byKey == null) {
            byKey = new JsonObject();
            eventStats.put(name, byKey);
        }
        JsonObject stats = JsonUtils.getJsonObject(byKey, key, null);
        if (stats == null) {
            stats = new JsonObject().add("count", 0);
            byKey.add(key, stats);
        }
        // Example: a first event {"event":"lv","key":"1","time":30} gives {"count":1,"time":30}; a
        // second with time 20 gives {"count":2,"time":50}.
        stats.set("count", stats.getInt("count", 0) + 1);
        for (String sum : new String[]{"change", "time"}) {
            // A sum field appears only once some event carries it; a non-number value adds 0.
            if (event.get(sum) != null) {
                stats.set(sum, JsonUtils.getInt(stats, sum, 0) + JsonUtils.getInt(event, sum, 0));
            }
        }
    }

    private static void post(String url, JsonObject body, final String what) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=utf-8");
        // The body goes as a byte[] so HttpClient writes it unchanged for a POST.
        HttpClient.send(new HttpClient.Request(url, headers, body.toString().getBytes(StandardCharsets.UTF_8), HttpClient.Method.POST),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onResponse(JsonValue result) {
                        Log2.info(TAG, what + ":" + result);
                    }

                    @Override
                    public void onError(String error) {
                        Log2.error(TAG, what + ":" + error);
                    }
                });
    }
}
