/*
 * Shows or hides the on-screen keyboard through the InputMethodManager obtained from CtxHolder's
 * context. Every method catches any exception and logs it, so a failed call leaves the keyboard as
 * it was instead of throwing.
 */
package com.cynonex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoftInputUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger("SoftInputUtils");

    public static void hide(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) CtxHolder.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            LOGGER.error("", e);
        }
    }

    public static void hide(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) CtxHolder.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs the window token of the focused view; with nothing focused, the call is
            // skipped.
            View view = activity.getCurrentFocus();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            LOGGER.error("", e);
        }
    }

    public static void show(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) CtxHolder.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Flags 0 requests neither the implicit nor the forced show mode.
                imm.showSoftInput(view, 0);
            }
        } catch (Exception e) {
            LOGGER.error("", e);
        }
    }

}
