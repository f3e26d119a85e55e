package io.dcloud.common.DHInterface;

/** Stand-in for the uni-app (DCloud) host: the frame that holds a web view. */
public interface IFrameView {
    IApp obtainApp();
}
