/*
 * Overrides only the open action. It builds an ExtXMLHttpRequest so that finished requests get
 * logged, applies the timeout and one header, and files the request under the calling app's id in
 * the inherited mXMLHttpRequests map. Every other action goes to the base manager.
 */
package com.cynonex.utils.httprequest;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.net.RequestData;
import io.dcloud.net.XMLHttpRequest;
import io.dcloud.net.XMLHttpRequestMgr;

import java.util.ArrayList;

public class ExtXMLHttpRequestMgr extends XMLHttpRequestMgr {

  /**
   * Creates the app's list on its first request; later requests append to it, so one app can hold
   * many.
   */
  private void pushXMLHttpRequest(String appid, XMLHttpRequest xmlHttpRq) {
    ArrayList<XMLHttpRequest> list = mXMLHttpRequests.get(appid);
    if (list == null) {
      list = new ArrayList<XMLHttpRequest>();
      mXMLHttpRequests.put(appid, list);
    }
    list.add(xmlHttpRq);
  }

  @Override
  public String execute(IWebview pWebview, String action, String[] args) {
    if ("open".equals(action)) {
      String appid = pWebview.obtainFrameView().obtainApp().obtainAppId();
      // Reads six fixed positions: id, method, url, header key, header value and timeout.
      String reqId = args[0];
      String reqType = args[1];
      String url = args[2];
      XMLHttpRequest xmlHttpRq = new ExtXMLHttpRequest(reqId, url, reqType, pWebview);
      RequestData reqData = xmlHttpRq.getRequestData();
      // The request's existing timeout is passed as the fallback value for parsing args[5].
      int timeout = PdrUtil.parseInt(args[5], reqData.mTimeout);
      reqData.mTimeout = timeout;
      reqData.addHeader(args[3], args[4]);

      pushXMLHttpRequest(appid, xmlHttpRq);
    } else {
      return super.execute(pWebview, action, args);
    }
    return null;
  }
}
