package com.cynonex.push.sdk.impl;

/**
 * The app's vivo push receiver, declared in the manifest.
 */
public class VivoPushMessageReceiver extends VivoPushMessageReceiverImpl {
}
