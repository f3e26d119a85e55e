/*
 * Extends the platform XMLHttpRequest to write one summary line when a request reaches an end
 * state. The platform reports progress through onNetStateChanged, and the base handling runs
 * first. For the handled, error or pause states, the URL, the host's resolved IP address and the
 * response text are then gathered from the request data and its NetWork and logged with the
 * request id.
 */
package com.cynonex.utils.httprequest;

import io.dcloud.common.DHInterface.IReqListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.net.NetWork;
import io.dcloud.common.util.net.RequestData;
import io.dcloud.net.XMLHttpRequest;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtXMLHttpRequest extends XMLHttpRequest {

  private static final Logger LOGGER = LoggerFactory.getLogger("XMLHttpRequest");

  public ExtXMLHttpRequest(String uuid, String url, String method,
      IWebview webview) {
    super(uuid, url, method, webview);
  }

  @Override
  public void onNetStateChanged(IReqListener.NetState state, boolean isMain) {
    super.onNetStateChanged(state, isMain);
    if (state == IReqListener.NetState.NET_HANDLE_END
        || state == IReqListener.NetState.NET_ERROR
        || state == IReqListener.NetState.NET_PAUSE) {
      // Each value stays null in the log line when its source object is missing.
      String url = null;
      String ipAddr = null;
      String resp = null;
      RequestData requestData = getRequestData();
      if (requestData != null) {
        HttpURLConnection httpRequest = requestData.getHttpRequest();
        if (httpRequest != null) {
          URL netUrl = httpRequest.getURL();
          if (netUrl != null) {
            url = netUrl.toString();
            String hostName = netUrl.getHost();
            try {
              // Resolves the host name again here; if that fails, ipAddr stays null and the line
              // is still logged.
              ipAddr = InetAddress.getByName(hostName).getHostAddress();
            } catch (UnknownHostException e) {
              LOGGER.error("", e);
            }
          }
        }
        NetWork network = getNetWork();
        resp = network.getResponseText();
      }
      LOGGER.info(
          "netState: " + state + ", requestId: " + mUUID + ", url: " + url + ", ipAddr: " + ipAddr
              + ", resp: " + resp);
    }
  }
}
