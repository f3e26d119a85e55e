/*
 * Holds one int message type for each push platform, with an extra catch-all field; nothing here
 * sets the fields, so a freshly made instance reports 0 for every platform until its values are
 * filled in from elsewhere.
 */
package com.cynonex.push.sdk.bean;

/**
 * The message type (isSupportTransparent) registered for each push platform.
 */
public class MessageConfig {
    private int fcmMessageType;
    private int baiduMessageType;
    private int huaweiMessageType;
    private int xiaomiMessageType;
    private int oppoMessageType;
    private int vivoMessageType;
    private int otherMessageType;

    public int getFcmMessageType() {
        return fcmMessageType;
    }

    public int getBaiduMessageType() {
        return baiduMessageType;
    }

    public int getHuaweiMessageType() {
        return huaweiMessageType;
    }

    public int getXiaomiMessageType() {
        return xiaomiMessageType;
    }

    public int getOppoMessageType() {
        return oppoMessageType;
    }

    public int getVivoMessageType() {
        return vivoMessageType;
    }

    public int getOtherMessageType() {
        return otherMessageType;
    }
}
