package io.dcloud.common.DHInterface;

/** Stand-in for the uni-app (DCloud) host: a native feature that takes string actions. */
public interface IFeature {
    String execute(IWebview pWebview, String action, String[] args);

    void init(AbsMgr pFeatureMgr, String action);

    void dispose(String pAppid);
}
