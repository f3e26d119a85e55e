/*
 * Shows a sign-in page in a WebView inside a title-bar layout with loading and error overlays,
 * loading the URL passed in its arguments. The web clients drive the overlays, the title and the
 * back icon. A navigation to the "gwn" scheme is reported as the success result through
 * SsoListenerManager and closes the activity. The fragment also animates an expanded full-screen
 * mode and shifts its content above the soft keyboard, and both adjust one shared margin object.
 */
package com.cynonex.utils.sso;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.utils.KeyboardStatusDetector;
import com.cynonex.utils.SoftInputUtils;
import com.cynonex.utils.StatusBarUtils;
import com.cynonex.utils.screenutils.ScreenUtils;
import com.taobao.weex.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoFragment extends BaseFragment implements View.OnClickListener, KeyboardStatusDetector.KeyboardVisibilityListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(SsoFragment.class.getSimpleName());
    public static final String KEY_URL = "url";
    public static final String BLANK_URL = "about:blank";

    @Override
    protected int getLayoutRes() {
        return com.cynonex.gwn.R.layout.sso_fragment;
    }

    @Override
    protected int getRootViewBgColor() {
        // Also the collapsed colour that extendLayout animates back to.
        return 0x66000000;
    }

    public static SsoFragment newInstance(String url) {
        // The URL travels in the arguments bundle so it survives fragment recreation; parseArgs
        // reads it back.
        Bundle arguments = new Bundle();
        arguments.putString(KEY_URL, url);
        SsoFragment fragment = new SsoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private View mStatusBarView;
    private ImageView mBackButton;
    private TextView mTitleTextView;
    private View mContentLayout;
    private View mLoadingLayout;
    private WebView mWebView;
    private View mErrorView;

    /**
     * Starts as the argument URL and is replaced by each finished page's URL.
     */
    private String mUrl;

    /**
     * One shared params object is changed by the expand animation (top margin) and the keyboard
     * listener (bottom margin). It is then set back on the view to trigger a new layout.
     */
    private ViewGroup.MarginLayoutParams mContentLayoutParams;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are parsed first because loadUrl at the end needs mUrl.
        parseArgs();
        mStatusBarView = findViewById(R.id.status_bar_view);
        setupStatusBar();

        mBackButton = findViewById(com.cynonex.gwn.R.id.back_button);
        mBackButton.setOnClickListener(this);

        findViewById(com.cynonex.gwn.R.id.menu_button).setVisibility(View.GONE);
        findViewById(com.cynonex.gwn.R.id.expand_button).setOnClickListener(this);

        mContentLayout = findViewById(com.cynonex.gwn.R.id.content_layout);
        mContentLayoutParams = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();

        mErrorView = view.findViewById(com.cynonex.gwn.R.id.error_view);

        mLoadingLayout = view.findViewById(com.cynonex.gwn.R.id.loading_layout);
        view.findViewById(com.cynonex.gwn.R.id.reload_button).setOnClickListener(this);

        mTitleTextView = view.findViewById(com.cynonex.gwn.R.id.title_text_view);

        registerKeyboardStatusChangeListener();

        mWebView = findViewById(com.cynonex.gwn.R.id.web_view);
        // Settings and clients are installed before the first load so its title, finish and error
        // callbacks reach this fragment.
        setupWebView();
        loadUrl(mUrl);
    }

    private void parseArgs() {
        // requireArguments throws when the fragment was built without arguments, for example
        // without newInstance.
        final Bundle arguments = requireArguments();
        mUrl = arguments.getString(KEY_URL);
    }

    private void setupStatusBar() {
        StatusBarUtils.setStatusBar(mContext, mStatusBarView, true);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == com.cynonex.gwn.R.id.back_button) {
            goBack();
        } else if (id == com.cynonex.gwn.R.id.expand_button) {
            extendLayout();
        } else if (id == com.cynonex.gwn.R.id.reload_button) {
            reloadWebView();
        }
    }

    private void loadUrl(final String url) {
        LOGGER.info("url: " + url);
        // With no web view or an empty URL nothing loads, and the loading layout keeps its
        // layout-defined visibility.
        if (null == mWebView || TextUtils.isEmpty(url)) {
            return;
        }
        mLoadingLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }

    public void updateBackIcon() {
        if (mWebView == null) {
            return;
        }

        final int drawableId;
        // Shows a back arrow when the page has history to return to and a close icon otherwise,
        // matching what goBack will do.
        if (canGoBack()) {
            drawableId = com.cynonex.gwn.R.drawable.ic_back;
        } else {
            drawableId = com.cynonex.gwn.R.drawable.ic_close;
        }
        mBackButton.setImageResource(drawableId);
    }

    private void setupWebView() {
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        SsoWebChromeClient webChromeClient = new SsoWebChromeClient();
        webChromeClient.setListener(new SsoWebChromeClient.SsoWebChromeClientListener() {
            @Override
            public void onReceivedTitle(String title) {
                if (!TextUtils.isEmpty(title)) {
                    // A title equal to the blank-page URL is shown as empty; null or empty titles
                    // are set as they are.
                    mTitleTextView.setText(BLANK_URL.equals(title) ? "" : title);
                } else {
                    mTitleTextView.setText(title);
                }
            }
        });

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setClipToPadding(false);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        final SsoWebViewClient webViewClient = new SsoWebViewClient(mContext);
        mWebView.setWebViewClient(webViewClient);
        webViewClient.setListener(new SsoWebViewClient.SsoWebViewClientListener() {
            @Override
            public void onDenyUnsafeSsl() {
                // Rejecting the certificate leaves the page. The fragment was added without a back
                // stack entry, so back handling finishes the activity, which reports the cancel
                // code.
                mContext.onBackPressed();
            }

            @Override
            public void onPageFinished(String url) {
                mLoadingLayout.setVisibility(View.GONE);

                // Recorded after each finished page. The back icon is refreshed because the
                // history may have changed.
                mUrl = url;
                updateBackIcon();
            }

            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageError() {
                // The error view holds the reload button, which calls reloadWebView.
                mWebView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebResourceRequest request) {
                // the app's own scheme carries the SSO result back
                if ("gwn".equalsIgnoreCase(request.getUrl().getScheme())) {
                    // The whole URL, query included, is the success result. Returning true keeps
                    // the WebView from loading it. The cancel reported by finish afterwards is
                    // ignored, because the feature already has a result.
                    SsoListenerManager.onFetchSsoUrl(ErrorCode.SUCCESS, request.getUrl().toString());
                    mContext.finish();
                    return true;
                }
                // Any other navigation shows the loading layout and returns false so the WebView
                // loads it itself; onPageFinished hides the layout again.
                mLoadingLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    public void reloadWebView() {
        // Undoes what onPageError changed, so the page shows again while it reloads.
        mWebView.reload();
        mLoadingLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    public void goBack() {
        // Steps back through page history first; with none left, it leaves the screen like the
        // back key.
        if (mWebView != null && canGoBack()) {
            mWebView.goBack();
        } else {
            mContext.onBackPressed();
        }
    }

    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    public void extendLayout() {
        // Toggled first so the direction chosen below and the status bar call at the end both use
        // the new state.
        mIsLayoutExpand = !mIsLayoutExpand;
        SoftInputUtils.hide(mContext);

        // 50 dp converted to pixels, used as the top margin of the collapsed content.
        final int topOffset = ScreenUtils.dp2px(mContext, 50.0F);

        ValueAnimator contentAnimator;
        ValueAnimator backgroundColorAnimator;
        // Expanding animates the top margin from topOffset down to 0 and the background from the
        // collapsed colour to opaque white. Collapsing runs both the other way. Both take 200 ms.
        if (mIsLayoutExpand) {
            contentAnimator = ValueAnimator.ofInt(topOffset, 0);
            backgroundColorAnimator = ValueAnimator.ofArgb(0x66000000, 0xffffffff);
        } else {
            contentAnimator = ValueAnimator.ofInt(0, topOffset);
            backgroundColorAnimator = ValueAnimator.ofArgb(0xffffffff, 0x66000000);
        }

        contentAnimator.addUpdateListener(animation -> {
            mContentLayoutParams.topMargin = (int) animation.getAnimatedValue();
            mContentLayout.setLayoutParams(mContentLayoutParams);
        });

        backgroundColorAnimator.addUpdateListener(animation -> mRootView.setBackgroundColor((Integer) animation.getAnimatedValue()));

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(contentAnimator, backgroundColorAnimator);
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the animation ends, the status bar is switched using the inverse of the
                // expanded flag.
                StatusBarUtils.setStatusBar(mContext, !mIsLayoutExpand);
            }
        });
        animatorSet.start();
    }

    /**
     * Starts false, so the first tap on the expand button expands.
     */
    private boolean mIsLayoutExpand = false;

    private KeyboardStatusDetector mKeyboardDetector;

    private void registerKeyboardStatusChangeListener() {
        // Guards against registering twice. onDestroyView clears the field so a recreated view
        // registers again.
        if (mKeyboardDetector != null) {
            return;
        }

        final Window window = mContext.getWindow();
        // Without a window there is nothing to measure, so no keyboard margins are applied.
        if (window == null)  {
            return;
        }

        final View rootView = window.getDecorView();
        final View windowContentView = rootView.findViewById(android.R.id.content);
        mKeyboardDetector = new KeyboardStatusDetector().registerView(rootView, windowContentView).setListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The web view is stopped, cleared and destroyed. Nulling the field afterwards turns
        // loadUrl, updateBackIcon and canGoBack into no-ops.
        if (null != mWebView) {
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }

        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible, int keyboardHeight) {
        KeyboardStatusDetector.KeyboardVisibilityListener.super.onKeyboardVisibilityChanged(isVisible, keyboardHeight);
        // Lifts the content above the keyboard: for a keyboard 800 px tall the bottom margin
        // becomes 800, and it returns to 0 when the keyboard hides.
        mContentLayoutParams.bottomMargin = isVisible ? keyboardHeight : 0;
        mContentLayout.setLayoutParams(mContentLayoutParams);
    }
}
