package io.dcloud.feature.uniapp.bridge;

/** Stand-in for the uni-app (DCloud) SDK: a JS callback handed to a @UniJSMethod. */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
