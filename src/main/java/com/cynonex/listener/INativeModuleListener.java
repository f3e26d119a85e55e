/*
 * One-method callback interface; implementers supply callNativeCloseSplash.
 */
package com.cynonex.listener;

public interface INativeModuleListener {
    // 调用native层相关代码
    void callNativeCloseSplash();
}
