/*
 * Exposes five logging methods to web code, one for each SLF4J level. Each method joins its JSON
 * argument array into one space-separated message and logs it under the NativeLogFeature logger.
 */
package com.cynonex.utils.log;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeLogFeature extends StandardFeature {

  public static final String TAG = "NativeLogFeature";

  private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

  public NativeLogFeature() {
    LOGGER.info("new");
  }

  public void trace(IWebview webview, JSONArray jsonArray) {
    String message = convertArray(jsonArray);
    // Once LogbackUtils.init has run, both appenders filter out anything below INFO, so trace and
    // debug messages reach neither.
    LOGGER.trace(message);
  }

  public void debug(IWebview webview, JSONArray jsonArray) {
    String message = convertArray(jsonArray);
    LOGGER.debug(message);
  }

  public void info(IWebview webview, JSONArray jsonArray) {
    String message = convertArray(jsonArray);
    LOGGER.info(message);
  }

  public void warn(IWebview webview, JSONArray jsonArray) {
    String message = convertArray(jsonArray);
    LOGGER.warn(message);
  }

  public void error(IWebview webview, JSONArray jsonArray) {
    String message = convertArray(jsonArray);
    LOGGER.error(message);
  }

  private String convertArray(JSONArray jsonArray) {
    List<String> list = new ArrayList<>();
    int length = jsonArray.length();
    // Only the last element is checked; if its string form is "null" it is dropped, so ["a", 2,
    // "null"] logs as "a 2".
    if(length>0 && "null".equals(jsonArray.optString(length-1))){
      length-=1;
    }
    for (int i = 0; i < length; i++) {
      String opt = jsonArray.optString(i);
      if (opt != null) {
        list.add(opt);
      }
    }
    // An empty array gives an empty message.
    return String.join(" ", list);
  }
}
