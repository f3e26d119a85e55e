/*
 * Subclasses NetWork without changing its behaviour; the one constructor passes the request type,
 * request data and both listeners straight to NetWork.
 */
package com.cynonex.utils.httprequest;

import io.dcloud.common.DHInterface.IReqListener;
import io.dcloud.common.DHInterface.IResponseListener;
import io.dcloud.common.util.net.NetWork;
import io.dcloud.common.util.net.RequestData;

public class ExtNetwork extends NetWork {

  public ExtNetwork(int type, RequestData data, IReqListener listener,
      IResponseListener responseListener) {
    super(type, data, listener, responseListener);
  }
}
