package io.dcloud.common.util;

import android.util.Log;

/** Stand-in for the uni-app (DCloud) host's start-up trace. */
public class TestUtil {
    public static final String START_APP_SET_ROOTVIEW = "start_app_set_rootview";

    public static void print(String tag, String msg) {
        Log.i("TestUtil", tag + ": " + msg);
    }
}
