package io.dcloud.common.DHInterface;

/** Stand-in for the uni-app (DCloud) host: listener of a response's status line. */
public interface IResponseListener {
    void onResponseState(int status, String statusText);
}
