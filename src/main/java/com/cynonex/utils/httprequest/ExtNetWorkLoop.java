/*
 * Subclasses NetWorkLoop so that adding a network task holds this loop's monitor.
 */
package com.cynonex.utils.httprequest;

import io.dcloud.common.util.net.NetWork;
import io.dcloud.common.util.net.NetWorkLoop;

public class ExtNetWorkLoop extends NetWorkLoop {

  @Override
  public synchronized void addNetWork(NetWork work) {
    super.addNetWork(work);
  }
}
