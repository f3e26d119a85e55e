/*
 * Both scan callbacks default to no-ops, so implementers override only what they need.
 */
package com.cynonex.gwn.scan;

import java.util.List;

public interface ScanResultListener {

     default void onScanSuccess(List<String> result) {
        return;
     }

     default void onScanFailed() {
        return;
     }
}
