package com.velrilio.sdk;

/**
 * Stand-in for the WindMill ad SDK's waterfall filter condition (an ad service, not rebuilt): the
 * bidding field (key), the operator (op) and the value it is compared with.
 */
public class WMFilterItem {
    public final String key;
    public final int op;
    public final Object value;

    public WMFilterItem(String key, int op, Object value) {
        this.key = key;
        this.op = op;
        this.value = value;
    }
}
