/*
 * Parses the bundled JSON config from assets once and caches it. Its id and host getters read the
 * effective config from ConfigSource, and that falls back to this default until a merge has run.
 */
package cn.norrovia.base;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The bundled SDK config (assets/ul_sdk_config.json): game id, channel, cv, server hosts and the
 * module settings.
 */
public class ULConfig {
    private static final String CONFIG_FILE = "ul_sdk_config.json";
    private static JsonObject defaultConfig;

    /**
     * Synchronized so that concurrent first calls parse the asset only once.
     */
    public static synchronized JsonObject getDefaultConfig() {
        if (defaultConfig == null) {
            try (Reader reader = new InputStreamReader(NorroVia.getApplication().getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
                defaultConfig = Json.parse(reader).asObject();
            } catch (Exception e) {
                Log2.error("ULConfig", "cannot read " + CONFIG_FILE + ": " + e);
                defaultConfig = new JsonObject();
            }
        }
        return defaultConfig;
    }

    /** The effective config: default, then remote config, then override. */
    public static JsonObject getConfig() {
        return ConfigSource.getEffectiveConfig();
    }

    private static String getString(String name) {
        // A key that is absent gives an empty string rather than null.
        return getConfig().getString(name, "");
    }

    public static String getGameId() {
        return getString("gameId");
    }

    public static String getChannelId() {
        return getString("channelId");
    }

    public static String getCv() {
        return getString("cv");
    }

    public static String getOnlineServerHost() {
        return getString("onlineServerHost");
    }

    public static String getSdkServerHost() {
        return getString("sdkServerHost");
    }
}
