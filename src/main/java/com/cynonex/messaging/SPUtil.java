/*
 * Reads and writes string and int values in the private preference file named by SP_NAME, shared
 * by all callers in the app.
 */
package com.cynonex.messaging;

import android.content.Context;

public class SPUtil {

    public static final String SP_NAME = "gwn_sp";

    public static void set(Context context, String key, String value) {
        // apply writes to memory at once and to disk asynchronously, so a following get sees the
        // new value.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    public static String get(Context context, String key) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void set(Context context, String key, int value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    public static int getInt(Context context, String key) {
        // Returns -1 for an absent key, which MessagingManager treats as not registered.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key, -1);
    }
}
