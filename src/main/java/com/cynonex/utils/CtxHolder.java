/*
 * Holds one process-wide Context, set by init and returned by getContext; it is null until init
 * runs.
 */
package com.cynonex.utils;

import android.content.Context;

public class CtxHolder {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
