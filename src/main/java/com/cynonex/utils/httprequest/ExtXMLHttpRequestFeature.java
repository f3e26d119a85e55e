/*
 * Serves as the feature behind XHR actions. Each call to execute writes an INFO line describing
 * its arguments, then passes the same webview, action and arguments to an ExtXMLHttpRequestMgr and
 * returns that result. init must run before execute, because the manager is created only there.
 * The log helpers read arguments by position and print null for any position the array does not
 * reach.
 */
package com.cynonex.utils.httprequest;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.net.XMLHttpRequestMgr;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feature entry point that forwards every action to an ExtXMLHttpRequestMgr, which logs each request.
 */
public class ExtXMLHttpRequestFeature implements IFeature {

  private static final Logger LOGGER = LoggerFactory.getLogger("XMLHttpRequestFeature");

  /**
   * Assigned only in init; execute dereferences it, so it must be set before the first action.
   */
  private XMLHttpRequestMgr mXHRMgr;

  @Override
  public String execute(IWebview pWebview, String action, String[] args) {
    if ("open".equals(action)) {
      // For open, the positions are request id, method, url, header key, header value and timeout,
      // the same ones ExtXMLHttpRequestMgr reads.
      logOpen(args);
    } else if ("send".equals(action)) {
      logSend(args);
    } else {
      logUnknownAction(action, args);
    }
    // Logging happens before delegation, so an action that then fails is still recorded.
    return mXHRMgr.execute(pWebview, action, args);
  }

  private static void logUnknownAction(String action, String[] args) {
    LOGGER.info("action: " + action + ", args: " + Arrays.toString(args));
  }

  private static void logSend(String[] args) {
    String requestId = null;
    // Example: args of length 2 log requestId and callbackId, with body and header printed as
    // null.
    if (args != null && args.length > 0) {
      requestId = args[0];
    }
    String callbackId = null;
    if (args != null && args.length > 1) {
      callbackId = args[1];
    }
    String body = null;
    if (args != null && args.length > 2) {
      body = args[2];
    }
    String header = null;
    if (args != null && args.length > 3) {
      header = args[3];
    }
    LOGGER.info(
        "requestId: " + requestId + ", callbackId: " + callbackId + ", body: " + body
            + ", header: "
            + header);
  }

  private static void logOpen(String[] args) {
    String requestId = null;
    if (args != null && args.length > 0) {
      requestId = args[0];
    }
    String method = null;
    if (args != null && args.length > 1) {
      method = args[1];
    }
    String url = null;
    if (args != null && args.length > 2) {
      url = args[2];
    }
    String headerKey = null;
    if (args != null && args.length > 3) {
      headerKey = args[3];
    }
    String headerVal = null;
    if (args != null && args.length > 4) {
      headerVal = args[4];
    }
    String timeout = null;
    if (args != null && args.length > 5) {
      timeout = args[5];
    }
    LOGGER.info(
        "requestId: " + requestId + ", method: " + method + ", url: " + url + ", timeout: "
            + timeout + ", headerKey: "
            + headerKey + ", headerVal: " + headerVal);
  }

  @Override
  public void init(AbsMgr pFeatureMgr, String action) {
    LOGGER.info("action: " + action);
    // Each init replaces the manager, so requests held by an earlier manager are no longer reached
    // through this feature.
    mXHRMgr = new ExtXMLHttpRequestMgr();
  }

  @Override
  public void dispose(String pAppid) {

  }
}
