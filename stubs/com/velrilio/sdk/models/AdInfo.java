package com.velrilio.sdk.models;

/** Stand-in for the WindMill ad SDK's shown-ad description (an ad network, not rebuilt). */
public class AdInfo {
}
