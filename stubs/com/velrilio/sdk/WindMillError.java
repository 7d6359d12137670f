package com.velrilio.sdk;

/**
 * Stand-in for the WindMill ad SDK's error type (an ad service, not rebuilt): a code and a
 * message, with the waterfall filter's four errors.
 */
public class WindMillError {
    public static final WindMillError ERROR_AD_LOAD_NETWORK_PRICE_FILTER = new WindMillError(600501, "filtered by price");
    public static final WindMillError ERROR_AD_LOAD_NETWORK_SOURCE_FILTER = new WindMillError(600502, "filtered by placement id");
    public static final WindMillError ERROR_AD_LOAD_NETWORK_BIDDING_FILTER = new WindMillError(600503, "filtered by bidding type");
    public static final WindMillError ERROR_AD_LOAD_NETWORK_FILTER = new WindMillError(600504, "filtered by channel");

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindMillError(" + errorCode + ", " + message + ")";
    }
}
