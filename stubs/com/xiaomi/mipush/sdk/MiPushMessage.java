package com.xiaomi.mipush.sdk;

/** Stand-in for Xiaomi's push SDK: a pushed message. */
public class MiPushMessage {
}
