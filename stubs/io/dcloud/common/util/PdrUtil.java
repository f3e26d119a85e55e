package io.dcloud.common.util;

/** Stand-in for the uni-app (DCloud) host's parsing helper. */
public class PdrUtil {
    public static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defValue;
        }
    }
}
