package io.dcloud.common.DHInterface;

/** Stand-in for the uni-app (DCloud) host: listener of a network request's states. */
public interface IReqListener {
    enum NetState {
        NET_INIT, NET_HANDLE_BEGIN, NET_HANDLE_END, NET_ERROR, NET_PAUSE
    }

    void onNetStateChanged(NetState state, boolean isMain);
}
