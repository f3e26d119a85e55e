package io.dcloud.common.DHInterface;

/** Stand-in for the uni-app (DCloud) host's feature manager, handed to IFeature.init. */
public class AbsMgr {
}
