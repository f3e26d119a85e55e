/*
 * Forwards WebView page events (start, finish, main-frame error and navigation) to one optional
 * listener. On a certificate error it asks the user what to do. The activity passed in is used
 * only to show that dialog. SsoFragment supplies the listener and uses it to drive its loading,
 * error and back-icon views and to catch the result URL.
 */
package com.cynonex.utils.sso;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.cynonex.gwn.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoWebViewClient extends WebViewClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(SsoWebViewClient.class.getSimpleName());

    public interface SsoWebViewClientListener {
        void onPageStarted();
        void onPageFinished(String url);
        void onPageError();
        void onDenyUnsafeSsl();
        boolean shouldOverrideUrlLoading(WebResourceRequest request);
    }

    private final Activity mContext;

    public SsoWebViewClient(Activity context) {
        this.mContext = context;
    }

    private SsoWebViewClientListener mListener;
    public void setListener(SsoWebViewClientListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The failing URL is split only for the log line.
        final String errorUrl = error.getUrl();
        final Uri uri = Uri.parse(errorUrl);
        final String path = uri.getPath();
        final String host = uri.getHost();
        LOGGER.info(String.format("url: %s path: %s, host: %s", errorUrl, path, host));
        // The dialog cannot be dismissed by back or by an outside tap. The handler therefore gets
        // either proceed or cancel from one of the two buttons.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.security_title)
                .setMessage(R.string.security_warning)
                .setPositiveButton(R.string.continue_text, (dialog, which) -> {
                    LOGGER.info("continue");
                    // Continues loading the page despite the certificate error.
                    handler.proceed();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    LOGGER.info("cancel");
                    // Cancels the load, then lets the listener leave the screen.
                    handler.cancel();
                    if (mListener != null) {
                        mListener.onDenyUnsafeSsl();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LOGGER.debug(url);
        if (mListener != null) {
            mListener.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LOGGER.debug(url);
        if (mListener != null) {
            mListener.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only a failure of the main page reports an error; failed images, scripts and other
        // subresources are just logged.
        if (request.isForMainFrame()) {
            if (mListener != null) {
                mListener.onPageError();
            }
        }
        super.onReceivedError(view, request, error);
        // The error code and description are read only on API 23 and above; older versions log the
        // error object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LOGGER.debug("url: " + request.getUrl() + ", errorCode: " + error.getErrorCode() + ", Description: " + error.getDescription());
        } else {
            LOGGER.debug("url: " + request.getUrl() + ", error: " + error);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LOGGER.debug("url: " + request.getUrl());
        if (mListener != null) {
            // The listener can claim a navigation, and returning true stops the WebView from
            // loading it. Otherwise the default decision applies.
            if (mListener.shouldOverrideUrlLoading(request)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }
}
