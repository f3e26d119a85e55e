package io.dcloud.common.util.net;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the uni-app (DCloud) host: what one HTTP request is made of. */
public class RequestData {
    public String mUrl;
    public String mMethod;
    public int mTimeout = 120000;
    public String mBody;
    public final Map<String, String> mHeaders = new LinkedHashMap<>();
    HttpURLConnection mConnection;

    public RequestData(String url, String method) {
        mUrl = url;
        mMethod = method;
    }

    public void addHeader(String key, String value) {
        if (key != null && !key.isEmpty()) {
            mHeaders.put(key, value);
        }
    }

    public HttpURLConnection getHttpRequest() {
        return mConnection;
    }
}
