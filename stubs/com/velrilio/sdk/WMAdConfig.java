package com.velrilio.sdk;

/** Stand-in for the WindMill ad SDK's start options (an ad service, not rebuilt). */
public class WMAdConfig {
    public final WMCustomController customController;

    private WMAdConfig(WMCustomController customController) {
        this.customController = customController;
    }

    public static class Builder {
        private WMCustomController customController;

        public Builder customController(WMCustomController controller) {
            this.customController = controller;
            return this;
        }

        public WMAdConfig build() {
            return new WMAdConfig(customController);
        }
    }
}
