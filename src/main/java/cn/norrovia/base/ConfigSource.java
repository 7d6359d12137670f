package cn.norrovia.base;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.Map;

import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.SharedPrefsHelper;

/**
 * The config's layers: the bundled default, the remote config (COP) fetched at start, the
 * override (cover COP stored in preferences, applied at start) and the effective config that
 * merges them in that order.
 */
public class ConfigSource {
    private static final String TAG = "ConfigSource";
    private static final String PREFS = "ul_mc_config";

    private static JsonObject remoteConfig;
    private static JsonObject overrideConfig;
    private static JsonObject effectiveConfig;

    public static JsonObject getDefaultConfig() {
        return ULConfig.getDefaultConfig();
    }

    public static JsonObject getRemoteConfig() {
        return remoteConfig;
    }

    public static JsonObject getOverrideConfig() {
        return overrideConfig;
    }

    public static JsonObject getEffectiveConfig() {
        return effectiveConfig != null ? effectiveConfig : getDefaultConfig();
    }

    /** The stored cover COP, applied from the next start, or null when none is stored. */
    public static JsonObject getCoverCop() {
        String stored = SharedPrefsHelper.getInstance().getString(NorroVia.getApplication(), PREFS, "coverCop", "");
        return stored.isEmpty() ? null : Json.parse(stored).asObject();
    }

    /** Stores the cover COP for the next start; null clears it. */
    public static void setCoverCop(JsonObject cover) {
        SharedPrefsHelper.getInstance().putString(NorroVia.getApplication(), PREFS, "coverCop", cover == null ? "" : cover.toString());
    }

    /**
     * Requests the remote config, then builds the effective config and runs done on the main
     * thread. A failed request leaves the remote config null. The test-COP switch sends the
     * request to the stored test address; the COP-debug switch adds its city, provider and
     * template.
     */
    public static void load(final Runnable done) {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        android.content.Context context = NorroVia.getApplication();
        String url = prefs.getBoolean(context, PREFS, "isTestCopOpen", false)
                ? prefs.getString(context, PREFS, "testCopAddr", "")
                : ULConfig.getSdkServerHost() + "/sdkserver/getcop";
        Map<String, String> params = new HashMap<>();
        params.put("gameId", ULConfig.getGameId());
        params.put("channelId", ULConfig.getChannelId());
        params.put("cv", ULConfig.getCv());
        if (prefs.getBoolean(context, PREFS, "isCopDebugOpen", false)) {
            params.put("cityId", String.valueOf(prefs.getInt(context, PREFS, "copDebugCityId", 0)));
            params.put("providerId", String.valueOf(prefs.getInt(context, PREFS, "copDebugProviderId", 0)));
            params.put("templateId", prefs.getString(context, PREFS, "copDebugTemplateId", ""));
        }
        HttpClient.send(new HttpClient.Request(url, null, params, HttpClient.Method.GET), new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(JsonValue result) {
                JsonValue data = result.isObject() && result.asObject().getInt("code", 0) == 1 ? result.asObject().get("data") : null;
                remoteConfig = data != null && data.isObject() ? data.asObject() : null;
                Log2.info(TAG, "remote config: " + remoteConfig);
                merge(done);
            }

            @Override
            public void onError(String error) {
                Log2.error(TAG, "remote config failed: " + error);
                remoteConfig = null;
                merge(done);
            }
        });
    }

    private static void merge(Runnable done) {
        overrideConfig = getCoverCop();
        JsonObject effective = new JsonObject().merge(getDefaultConfig());
        if (remoteConfig != null) {
            effective.merge(remoteConfig);
        }
        if (overrideConfig != null) {
            effective.merge(overrideConfig);
        }
        effectiveConfig = effective;
        done.run();
    }
}
