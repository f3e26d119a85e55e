/*
 * Holds a logger and tag for WebView work; init() has an empty body, so calling it has no effect.
 */
package com.cynonex.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger("WebViewUtils");

    public static final String TAG = "WebViewUtils";

    public static void init() {
    }

}
