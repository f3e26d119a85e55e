/*
 * Fans app state events out to JavaScript. Pages call register with a callback id, callback sends
 * each event to every registered page, and unregister removes the pair. The registry is one static
 * list shared by all instances, matched on callback id plus webview through AppRunStatusJsData
 * equality.
 */
package com.cynonex.utils.apprunstatus;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppRunStatusFeature extends StandardFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger("AppRunStatusFeature");

    private static final List<AppRunStatusJsData> DATA_LIST = new ArrayList<>();

    public static void callback(String type, String... args) {
        LOGGER.info(type + ": size: " + DATA_LIST.size());
        LOGGER.trace("event: " + type + ", args: " + Arrays.toString(args));
        for (AppRunStatusJsData data : DATA_LIST) {
            JSONArray result = new JSONArray();
            result.put(type);
            if (args != null) for (String arg : args) result.put(arg);
            // Each listener gets a new array holding the event type followed by any args, e.g.
            // [type, a, b]. The final true keeps the JS callback alive so it can fire again for
            // later events.
            JSUtil.execCallback(data.getWebview(), data.getCallbackId(), result, JSUtil.OK, true);
        }
    }

    public void register(IWebview pWebview, JSONArray array) {
        String callbackId = array.optString(0);
        LOGGER.info("callBackId: " + callbackId);
        AppRunStatusJsData data = AppRunStatusJsData.newBuilder()
                .callbackId(callbackId)
                .webview(pWebview)
                .build();
        // Equality covers both the callback id and the webview, so the same id from a different
        // webview is a separate entry.
        if (DATA_LIST.contains(data)) {
            LOGGER.info("already contains");
            return;
        }
        DATA_LIST.add(data);
        LOGGER.info("size: " + DATA_LIST.size());
    }

    public void unregister(IWebview pWebview, JSONArray array) {
        String callbackId = array.optString(0);
        LOGGER.info("callBackId: " + callbackId);
        DATA_LIST.remove(AppRunStatusJsData.newBuilder()
                .callbackId(callbackId)
                .webview(pWebview)
                .build());
        LOGGER.info("size: " + DATA_LIST.size());
    }

}
