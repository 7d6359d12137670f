package cn.norrovia.utils;

/**
 * The device's OAID (advertising id). This build has no device identifier service, so it has none
 * and the ad SDK gets an empty id.
 */
public class ULOAID {
    public static String getOAID() {
        return "";
    }
}
