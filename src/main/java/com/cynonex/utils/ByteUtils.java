/*
 * Turns bytes into two-digit hex pairs, optionally uppercase and colon-separated. For example,
 * {0x0A, 0xFF} with uppercase and delimiter gives "0A:FF", and empty input gives "".
 */
package com.cynonex.utils;

import java.util.Locale;

public class ByteUtils {

    public static String toHexString(byte[] data, boolean uppercase, boolean delimiter) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte aByte : data) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" and not "ffffffff".
            String hexStr = Integer.toHexString(aByte & 0xFF);
            if (uppercase) {
                hexStr = hexStr.toUpperCase(Locale.US);
            }
            // Values below 0x10 give one digit: 0x0A becomes "a", padded to "0a".
            if (hexStr.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hexStr);
            if (delimiter) {
                stringBuilder.append(':');
            }
        }
        // drop the trailing delimiter
        if (delimiter && stringBuilder.length() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }
}
