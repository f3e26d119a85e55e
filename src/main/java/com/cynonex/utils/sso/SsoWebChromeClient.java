/*
 * Passes page titles from the WebView to one optional listener, which SsoFragment uses to fill its
 * title bar. Console messages and file choosers keep the default handling.
 */
package com.cynonex.utils.sso;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoWebChromeClient extends WebChromeClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(SsoWebChromeClient.class.getSimpleName());


    public interface SsoWebChromeClientListener {
        void onReceivedTitle(String title);
    }

    private SsoWebChromeClientListener mListener;

    public void setListener(SsoWebChromeClientListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Without a listener the title is dropped, and the base implementation is not called in
        // either case.
        if (mListener != null) {
            mListener.onReceivedTitle(title);
        }
    }
}
