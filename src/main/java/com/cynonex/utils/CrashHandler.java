/*
 * Installs a process-wide uncaught exception handler. It logs the crash through SLF4J, then passes
 * it to the default handler that was installed before, so that handler still runs.
 */
package com.cynonex.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    private static final Logger LOGGER = LoggerFactory.getLogger(CrashHandler.class);

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully constructed
     * instance.
     */
    private static volatile CrashHandler sInstance;

    private Thread.UncaughtExceptionHandler mDefHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (CrashHandler.class) {
                if (sInstance == null) {
                    sInstance = new CrashHandler();
                }
            }
        }
        return sInstance;
    }

    public static void init() {
        getInstance().initInner();
    }

    private void initInner() {
        // The previous handler must be saved before it is replaced, because uncaughtException
        // forwards to it. init therefore has to run before any crash arrives.
        mDefHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LOGGER.error("app crashed: ", e);
        mDefHandler.uncaughtException(t, e);
    }
}
