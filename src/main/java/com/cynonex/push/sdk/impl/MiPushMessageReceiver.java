package com.cynonex.push.sdk.impl;

/**
 * The app's MiPush receiver, declared in the manifest.
 */
public class MiPushMessageReceiver extends MiPushMessageReceiverImpl {
}
