package com.velrilio.sdk.strategy;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's strategy store (an ad service, not rebuilt): the app's custom
 * info that goes with every point; this app sets none.
 */
public class StrategyManager {
    private static final StrategyManager INSTANCE = new StrategyManager();
    private final Map<String, Object> customInfo = null;

    public static StrategyManager getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getCustomInfo() {
        return customInfo;
    }
}
