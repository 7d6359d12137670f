package com.velrilio.sdk;

/** Stand-in for the WindMill ad SDK's device-info controller (an ad service, not rebuilt). */
public abstract class WMCustomController {
    /** The device's OAID that the app hands to the SDK. */
    public String getDevOaid() {
        return "";
    }
}
