package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.module.sdk.ULAccountTask;

/**
 * Reports the outcome of the player's sign-in check ("succ" or "fail") as a common event.
 */
public class ResultReporter {
    public static void report(String result) {
        ULAccountTask.reportEvent(new JsonObject().add("event", "commonEvent").add("key", "realNameCheck_" + result).toString());
    }
}
