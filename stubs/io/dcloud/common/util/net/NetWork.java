package io.dcloud.common.util.net;

import io.dcloud.common.DHInterface.IReqListener;
import io.dcloud.common.DHInterface.IResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the uni-app (DCloud) host: runs one request with an HttpURLConnection and tells
 * its listeners the status and the end (or error) of it.
 */
public class NetWork implements Runnable {
    private final RequestData mData;
    private final IReqListener mReqListener;
    private final IResponseListener mResponseListener;
    private String mResponseText;
    private int mStatus;

    public NetWork(int type, RequestData data, IReqListener listener, IResponseListener responseListener) {
        mData = data;
        mReqListener = listener;
        mResponseListener = responseListener;
    }

    public String getResponseText() {
        return mResponseText;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public void run() {
        IReqListener.NetState end = IReqListener.NetState.NET_HANDLE_END;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mData.mUrl).openConnection();
            mData.mConnection = connection;
            connection.setConnectTimeout(mData.mTimeout);
            connection.setReadTimeout(mData.mTimeout);
            connection.setRequestMethod(mData.mMethod);
            for (Map.Entry<String, String> header : mData.mHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (mData.mBody != null && !mData.mBody.isEmpty()) {
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(mData.mBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            mStatus = connection.getResponseCode();
            if (mResponseListener != null) {
                mResponseListener.onResponseState(mStatus, connection.getResponseMessage());
            }
            InputStream in = mStatus >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
                in.close();
            }
            mResponseText = bytes.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            mResponseText = String.valueOf(e);
            end = IReqListener.NetState.NET_ERROR;
        }
        mReqListener.onNetStateChanged(end, false);
    }
}
