package com.cynonex.utils;

import android.os.Build;

public class RomUtils {

    public static boolean checkIsSamsunRom() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
