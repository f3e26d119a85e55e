package com.cynonex.push.sdk.bean;

/**
 * Configuration of the push SDK
 */
public class PushConfig {
    public String projectCode;          // Project code

    public String projectSecret;        // Project secret

    public String lang;

    /**
     * Per-vendor proxy enable flags, plus the XmKey and OppoKey credentials those proxies use.
     */
    public String region;               // Region code

    public String pushApiKey;          // Push API key

    public MessageConfig messageConfig;

    public int devicesLimit;            // The maximum number of devices

    public PushProxy pushProxy;
}
