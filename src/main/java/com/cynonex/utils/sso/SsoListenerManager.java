/*
 * Broadcasts sign-in results to registered listeners held in one static list. All register,
 * unregister and broadcast methods are static, so every caller shares that list whether or not it
 * goes through getInstance.
 */
package com.cynonex.utils.sso;

import java.util.ArrayList;
import java.util.List;

public class SsoListenerManager {

    public interface SsoListener {
        void onFetchSsoUrl(int errCode, String errMsg);
    }


    private static class InstanceHolder {
        private static final SsoListenerManager INSTANCE = new SsoListenerManager();
    }

    public static SsoListenerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // 监听器自动添加去重
    private static final List<SsoListener> sListeners = new ArrayList<>();

    public static void register(SsoListener listener) {
        // Duplicates are skipped by equals, so a listener registered twice is still called once
        // per result.
        if (sListeners.contains(listener)) {
            return;
        }

        sListeners.add(listener);
    }

    public static void unregister(SsoListener listener) {
        sListeners.remove(listener);
    }


    public static void onFetchSsoUrl(int errCode) {
        // The cancel path passes listeners a null URL.
        onFetchSsoUrl(errCode, null);
    }

    public static void onFetchSsoUrl(int errCode, String url) {
        // Listeners are called in registration order.
        for (SsoListener listener : sListeners) {
            listener.onFetchSsoUrl(errCode, url);
        }
    }
}
