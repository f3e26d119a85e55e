/*
 * True when Build.MANUFACTURER is samsung in any case.
 */
package com.cynonex.utils;

import android.os.Build;

public class RomUtils {

    public static boolean checkIsSamsungRom() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
