package cn.norrovia.module.sdk;

/**
 * Gate value for the wrappers of com.calronia.app: above zero.
 */
public class FlowCheck {
    public static int flowSeed = 0x2c9;

    public static int value() {
        return flowSeed & 0x7ff;
    }
}
