/*
 * Callback run by MultiLanguageUtils.update after new string overrides are merged.
 */
package com.cynonex.utils.multilanguage;

public interface StringsUpdateListener {
    void onStringsUpdate();
}
