package io.dcloud.common.util;

import java.util.Locale;

/** Stand-in for the uni-app (DCloud) host's string helper. */
public class StringUtil {
    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }
}
