package com.xiaomi.channel.commonutils.logger;

/** Stand-in for Xiaomi's push SDK: a sink for the SDK's log. */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
