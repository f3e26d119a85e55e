package com.cynonex.push.sdk.bean;

/**
 * How a failed registration is retried: strategy 0 at once, 1 after retryTime ms; at most
 * retryCount times.
 */
public class RetryStrategy {
    public int strategy;
    public long retryTime;
    public int retryCount;
}
