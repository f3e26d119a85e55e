/*
 * Runnable that prepares paths and image loaders for the host activity, parses its intent, then
 * passes a StartupNextTask wrapping itself to runStartup.
 */
package io.dcloud;

import android.os.Bundle;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.splash.SplashStage;

/**
 * 应用运行时的基础信息初始化。
 */
class StartupInitTask implements Runnable {
    // 所属的Activity
    final HostActivity owner;
    // 启动时传入的参数
    final Bundle bundle;

    StartupInitTask(HostActivity host, Bundle args) {
        owner = host;
        bundle = args;
    }

    @Override
    public void run() {
        // 初始化一些路径，后面的程序会使用到
        DeviceInfo.initPath(owner.that);
        ImageLoaderUtil.initImageLoader(owner.that);
        ImageLoaderUtil.initImageLoaderL(owner.that);

        ActivityEvents.post(owner, null, "ba_pull", null);

        // 解析Intent中携带的参数
        owner.parseIntent(owner.getIntent());
        // Built after parseIntent so the tag carries the appId that was just parsed.
        owner.logTag = "Main_Path_" + owner.appId;
        SplashStage.mark("Main_App");
        // Logs under the per-app tag built above.
        Logger.d(owner.logTag, "onCreate appid=" + owner.appId);
        // 继续后续的启动流程
        owner.runStartup(new StartupNextTask(this));
    }
}
