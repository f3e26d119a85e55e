package io.dcloud.net;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.net.NetWork;
import io.dcloud.common.util.net.NetWorkLoop;
import io.dcloud.common.util.net.RequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the uni-app (DCloud) host's request manager: "open" [id, method, url, headerKey,
 * headerValue, timeout] makes a request, "send" [id, callbackId, body, headersJson] runs it.
 */
public class XMLHttpRequestMgr {
    protected final HashMap<String, ArrayList<XMLHttpRequest>> mXMLHttpRequests = new HashMap<>();
    private final NetWorkLoop mLoop = new NetWorkLoop();

    public String execute(IWebview webview, String action, String[] args) {
        String appid = webview.obtainFrameView().obtainApp().obtainAppId();
        if ("open".equals(action)) {
            XMLHttpRequest request = new XMLHttpRequest(args[0], args[2], args[1], webview);
            RequestData data = request.getRequestData();
            data.mTimeout = PdrUtil.parseInt(args[5], data.mTimeout);
            data.addHeader(args[3], args[4]);
            mXMLHttpRequests.computeIfAbsent(appid, k -> new ArrayList<>()).add(request);
        } else if ("send".equals(action)) {
            XMLHttpRequest request = find(appid, args[0]);
            if (request == null) {
                return null;
            }
            request.mCallbackId = args[1];
            RequestData data = request.getRequestData();
            data.mBody = args.length > 2 ? args[2] : null;
            if (args.length > 3 && args[3] != null) {
                try {
                    JSONObject headers = new JSONObject(args[3]);
                    for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.addHeader(key, headers.getString(key));
                    }
                } catch (JSONException ignored) {
                    // no headers
                }
            }
            NetWork netWork = new NetWork(0, data, request, null);
            request.send(netWork);
            mLoop.addNetWork(netWork);
        }
        return null;
    }

    private XMLHttpRequest find(String appid, String id) {
        ArrayList<XMLHttpRequest> list = mXMLHttpRequests.get(appid);
        if (list != null) {
            for (XMLHttpRequest request : list) {
                if (request.mUUID.equals(id)) {
                    return request;
                }
            }
        }
        return null;
    }
}
