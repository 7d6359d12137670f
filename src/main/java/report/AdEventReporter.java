package report;

import android.text.TextUtils;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.base.Log2;
import cn.norrovia.module.sdk.ULAccountTask;

/** Logs each ad event and counts it in the event statistics ("advEvent", keyed by its parts). */
public class AdEventReporter {
    private static final AdEventReporter INSTANCE = new AdEventReporter();

    public static AdEventReporter getInstance() {
        return INSTANCE;
    }

    public void report(String... parts) {
        String key = TextUtils.join("_", parts);
        Log2.info("AdEventReporter", key);
        ULAccountTask.reportEvent(new JsonObject().add("event", "advEvent").add("key", key).toString());
    }
}
