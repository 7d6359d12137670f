package cn.norrovia.module.sdk;

/**
 * Gate values for the wrappers of com.calronia.app: value() is zero or more and mask is
 * negative.
 */
public class FlowGuard {
    public static int mask = -0x4d3;

    public static int value() {
        return mask >>> 1;
    }
}
