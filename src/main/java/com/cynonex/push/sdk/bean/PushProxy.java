/*
 * Holds the on/off switches for four vendor push proxies, plus credential pairs for two of them:
 * the Xm proxy and the OPPO proxy. The Hw and VIVO switches carry no keys here. Each field is
 * public and also has an accessor, so callers can use either one. The boolean accessors follow the
 * isX/setX bean pattern, so the getters share their names with the fields.
 */
package com.cynonex.push.sdk.bean;

/**
 * Switches and keys for the vendor push proxies
 */
public class PushProxy {


    public boolean isEnableHwProxy;

    public XmKey xmKey;

    public OppoKey oppoKey;

    public boolean isEnableVIVOProxy;

    public boolean isEnableOPPOProxy;

    public boolean isEnableXmProxy;


    public boolean isEnableHwProxy() {
        return isEnableHwProxy;
    }

    public void setEnableHwProxy(boolean enableHwProxy) {
        isEnableHwProxy = enableHwProxy;
    }

    public boolean isEnableVIVOProxy() {
        return isEnableVIVOProxy;
    }

    public void setEnableVIVOProxy(boolean enableVIVOProxy) {
        isEnableVIVOProxy = enableVIVOProxy;
    }

    public boolean isEnableOPPOProxy() {
        return isEnableOPPOProxy;
    }

    public void setEnableOPPOProxy(boolean enableOPPOProxy) {
        isEnableOPPOProxy = enableOPPOProxy;
    }

    public boolean isEnableXmProxy() {
        return isEnableXmProxy;
    }

    public void setEnableXmProxy(boolean enableXmProxy) {
        isEnableXmProxy = enableXmProxy;
    }

    public XmKey getXmKey() {
        return xmKey;
    }

    public void setXmKey(XmKey xmKey) {
        this.xmKey = xmKey;
    }

    public OppoKey getOppoKey() {
        return oppoKey;
    }

    public void setOppoKey(OppoKey oppoKey) {
        this.oppoKey = oppoKey;
    }

    /**
     * Credential pair for the Xm proxy. The getters turn a null field into an empty string, so a
     * caller reading through them never gets null. Reading the public fields directly can still
     * give null.
     */
    public static class XmKey {

        public String xmAppId;

        public String xmAppKey;

        public XmKey(String xmAppId, String xmAppKey) {
            this.xmAppId = xmAppId;
            this.xmAppKey = xmAppKey;
        }

        public String getXmAppId() {
            // Example: new XmKey(null, "k").getXmAppId() gives an empty string, while the xmAppId
            // field itself stays null.
            return xmAppId == null ? "" : xmAppId;
        }

        public void setXmAppId(String xmAppId) {
            this.xmAppId = xmAppId;
        }

        public String getXmAppKey() {
            return xmAppKey == null ? "" : xmAppKey;
        }

        public void setXmAppKey(String xmAppKey) {
            this.xmAppKey = xmAppKey;
        }

    }

    /**
     * Credential pair for the OPPO proxy. It uses the same null-to-empty rule in its getters, so
     * only direct field access can see null.
     */
    public static class OppoKey {

        public String oppoAppKey;

        public String oppoAppSecret;

        public OppoKey(String oppoAppKey, String oppoAppSecret) {
            this.oppoAppKey = oppoAppKey;
            this.oppoAppSecret = oppoAppSecret;
        }

        public String getOppoAppKey() {
            return oppoAppKey == null ? "" : oppoAppKey;
        }

        public void setOppoAppKey(String oppoAppKey) {
            this.oppoAppKey = oppoAppKey;
        }

        public String getOppoAppSecret() {
            return oppoAppSecret == null ? "" : oppoAppSecret;
        }

        public void setOppoAppSecret(String oppoAppSecret) {
            this.oppoAppSecret = oppoAppSecret;
        }
    }
}
