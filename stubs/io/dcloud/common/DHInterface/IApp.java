package io.dcloud.common.DHInterface;

/** Stand-in for the uni-app (DCloud) host: the running uni-app. */
public interface IApp {
    String obtainAppId();
}
