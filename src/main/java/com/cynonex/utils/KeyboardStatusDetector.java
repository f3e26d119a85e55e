/*
 * Detects the soft keyboard by comparing a content view's height with the bottom of the window's
 * visible frame on each global layout pass. A gap above 100 px counts as shown. A change between
 * shown and hidden fires onKeyboardVisibilityChanged, and a height change while shown fires
 * onKeyboardHeightChanged. Call a register method and set a listener, then call unregister so the
 * layout listener is removed from the decor view.
 */
package com.cynonex.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyboardStatusDetector {

    private final static Logger LOGGER = LoggerFactory.getLogger("KeyboardStatusDetector");

    public static final String TAG = "KeyboardStatusDetector";
    public static final int SOFT_KEY_BOARD_MIN_HEIGHT = 100;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private View mDecorView;
    private boolean mKeyboardVisible = false;
    private int mKeyboardHeight = -1;
    /**
     * Held weakly, so a listener referenced nowhere else can be garbage collected, after which
     * callbacks stop without notice.
     */
    private WeakReference<KeyboardVisibilityListener> mListener;

    public KeyboardStatusDetector() {
    }

    /**
     * The fragment must be attached, because its activity's window is read.
     */
    public KeyboardStatusDetector registerFragment(Fragment fragment) {
        return registerActivity(fragment.getActivity());
    }

    public KeyboardStatusDetector registerActivity(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Measures against android.R.id.content, the activity's content frame, while listening on
        // the decor view.
        return registerView(decorView, decorView.findViewById(android.R.id.content));
    }

    public KeyboardStatusDetector registerView(final View decorView, final View contentView) {
        mDecorView = decorView;
        mGlobalLayoutListener = () -> {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            // For example, a content height of 2000 and a visible bottom of 1200 give 800. That is
            // above 100, so the keyboard counts as shown with height 800. A gap of 100 or less
            // counts as hidden.
            int heightDiff = contentView.getHeight() - r.bottom;
            if (heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT) {
                if (!mKeyboardVisible) {
                    mKeyboardVisible = true;
                    mKeyboardHeight = heightDiff;
                    LOGGER.info("registerView: mKeyboardHeight: " + mKeyboardHeight);
                    if (mListener != null) {
                        KeyboardVisibilityListener listener = mListener.get();
                        if (listener != null) {
                            listener.onKeyboardVisibilityChanged(true, heightDiff);
                        }
                    }
                } else if (mKeyboardHeight != heightDiff) {
                    mKeyboardHeight = heightDiff;
                    LOGGER.info("registerView: mKeyboardHeight: " + mKeyboardHeight);
                    if (mListener != null) {
                        KeyboardVisibilityListener listener = mListener.get();
                        if (listener != null) {
                            listener.onKeyboardHeightChanged(heightDiff);
                        }
                    }
                }
            } else {
                if (mKeyboardVisible) {
                    mKeyboardVisible = false;
                    if (mListener != null) {
                        KeyboardVisibilityListener listener = mListener.get();
                        if (listener != null) {
                            // Hiding is reported with -1 as the height, while mKeyboardHeight
                            // keeps its last value.
                            listener.onKeyboardVisibilityChanged(false, -1);
                        }
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        return this;
    }

    public KeyboardStatusDetector setListener(KeyboardVisibilityListener listener) {
        mListener = new WeakReference<>(listener);
        return this;
    }

    /**
     * Removes the layout listener added by registerView. It does nothing if registerView was never
     * called.
     */
    public void unregister() {
        if (mDecorView != null && mGlobalLayoutListener != null) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }


    /**
     * Both methods have empty defaults, so an implementation overrides only what it needs.
     */
    public interface KeyboardVisibilityListener {
        default void onKeyboardHeightChanged(int keyBoardHeight) {
        }

        default void onKeyboardVisibilityChanged(boolean visible, int keyBoardHeight) {
        }
    }
}
