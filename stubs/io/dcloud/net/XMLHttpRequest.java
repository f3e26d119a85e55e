package io.dcloud.net;

import android.os.Handler;
import android.os.Looper;

import io.dcloud.common.DHInterface.IReqListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.net.NetWork;
import io.dcloud.common.util.net.RequestData;

import org.json.JSONArray;

/**
 * Stand-in for the uni-app (DCloud) host: one XMLHttpRequest of the JS side. Its state changes
 * go back to the JS callback as [readyState, status, responseText].
 */
public class XMLHttpRequest implements IReqListener {
    protected final String mUUID;
    private final IWebview mWebview;
    private final RequestData mRequestData;
    private NetWork mNetWork;
    String mCallbackId;

    public XMLHttpRequest(String uuid, String url, String method, IWebview webview) {
        mUUID = uuid;
        mWebview = webview;
        mRequestData = new RequestData(url, method);
    }

    public RequestData getRequestData() {
        return mRequestData;
    }

    public NetWork getNetWork() {
        return mNetWork;
    }

    void send(NetWork netWork) {
        mNetWork = netWork;
    }

    @Override
    public void onNetStateChanged(NetState state, boolean isMain) {
        boolean done = state == NetState.NET_HANDLE_END || state == NetState.NET_ERROR;
        JSONArray result = new JSONArray().put(done ? 4 : 1).put(mNetWork.getStatus()).put(mNetWork.getResponseText());
        new Handler(Looper.getMainLooper()).post(() ->
                JSUtil.execCallback(mWebview, mCallbackId, result, done && state != NetState.NET_ERROR ? JSUtil.OK : JSUtil.ERROR, !done));
    }
}
