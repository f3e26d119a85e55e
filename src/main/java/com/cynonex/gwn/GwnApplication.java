/*
 * Runs once per process before any activity or plug-in: hands the application context to the
 * shared holders, starts logging, crash handling and network utilities, and registers the status
 * monitor.
 */
package com.cynonex.gwn;

import android.app.Application;

import com.cynonex.gwn.goto_gsflutter.GotoGsFlutterEngine;
import com.cynonex.messaging.AppContext;
import com.cynonex.utils.CrashHandler;
import com.cynonex.utils.CtxHolder;
import com.cynonex.utils.NetworkUtils;
import com.cynonex.utils.apprunstatus.AppStatusMonitor;
import com.cynonex.utils.log.LogbackUtils;

/**
 * Sets up the app's shared state before any screen or plug-in runs.
 */
public class GwnApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CtxHolder.init(this);
        AppContext.init(this);
        LogbackUtils.init(this);
        CrashHandler.init();
        NetworkUtils.init();
        // Registered here, before any activity starts, so the started-activity count in
        // AppStatusMonitor covers every activity from the first.
        AppStatusMonitor.register(this);
        // 预先生成Flutter引擎
        GotoGsFlutterEngine.getInstance().init(this);
    }
}
