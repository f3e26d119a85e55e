/*
 * Holds runtime string overrides in a static key-to-text map and tells registered listeners
 * whenever a batch of overrides is merged in. Callers register with addListener, push text through
 * update, and read it back with getString, which its doc asks to be called from onStringsUpdate.
 */
package com.cynonex.utils.multilanguage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiLanguageUtils {

    public static final String KEY_SCAN_TIP = "scan_tip";
    public static final String KEY_NO_SCAN_PERMISSION = "no_scan_permission";

    /**
     * Listeners in registration order; update calls them in that order.
     */
    private static final List<StringsUpdateListener> sListenerList = new ArrayList<>();

    private static final Map<String, String> STRING_MAP = new HashMap<>();

    /**
     * 在{@link StringsUpdateListener#onStringsUpdate()}中调用才能保证修改完成
     * */
    public static String getString(String key){
        // A key that is absent from the map or maps to an empty string falls through to the
        // switch, whose only branch returns "".
        String value = STRING_MAP.get(key);
        if(!TextUtils.isEmpty(value)){
            return value;
        }
        switch (key){
            default: return "";

        }
    }


    /**
     * key: 资源key
     * value: 要修改的资源名
     * */
    public static void update(Map<String, String> stringsMap){
        // Merges rather than replaces. New keys are added, same keys are overwritten, and earlier
        // keys not in this batch keep their text, all before any listener runs.
        STRING_MAP.putAll(stringsMap);
        for (StringsUpdateListener listener : sListenerList) {
            listener.onStringsUpdate();
        }
    }

    public static void addListener(StringsUpdateListener listener){
        // The duplicate check uses equals, so adding a listener again does not make it fire twice
        // per update.
        if(sListenerList.contains(listener)){
            return;
        }
        sListenerList.add(listener);
    }

    public static void removeListener(StringsUpdateListener listener){
        sListenerList.remove(listener);
    }

}
