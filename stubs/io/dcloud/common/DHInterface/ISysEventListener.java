package io.dcloud.common.DHInterface;

/** Stand-in for the uni-app (DCloud) host: system events a feature can listen to. */
public interface ISysEventListener {
    enum SysEventType {
        onActivityResult
    }
}
