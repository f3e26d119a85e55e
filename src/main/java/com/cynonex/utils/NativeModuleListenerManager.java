/*
 * Keeps a static list of native module listeners in which each appears once, and calls each in
 * registration order when onCloseSplash runs. Unregistering a listener that is absent changes
 * nothing.
 */
package com.cynonex.utils;

import com.cynonex.listener.INativeModuleListener;

import java.util.ArrayList;
import java.util.List;

public class NativeModuleListenerManager {
    private static final List<INativeModuleListener> LISTENER_LIST = new ArrayList<>();

    public static void register(INativeModuleListener listener) {
        if (LISTENER_LIST.contains(listener)) {
            return;
        }
        LISTENER_LIST.add(listener);
    }

    public static void unregister(INativeModuleListener listener) {
        LISTENER_LIST.remove(listener);
    }

    public static void onCloseSplash() {
        for (INativeModuleListener listener : LISTENER_LIST) {
            listener.callNativeCloseSplash();
        }
    }
}
