package io.dcloud.common.util.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the uni-app (DCloud) host: runs requests one after another off the main thread. */
public class NetWorkLoop {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public void addNetWork(NetWork work) {
        mExecutor.execute(work);
    }
}
