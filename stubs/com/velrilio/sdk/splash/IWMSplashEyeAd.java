package com.velrilio.sdk.splash;

/** Stand-in for the WindMill ad SDK's splash "eye" (small after-splash view); this stand-in has none. */
public interface IWMSplashEyeAd {
}
