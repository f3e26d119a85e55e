/*
 * Converts between dp and pixel values using the display density, and reports the screen width and
 * height in pixels from the window manager of a context obtained from CtxHolder.
 */
package com.cynonex.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

public class ScreenUtils {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: for example, 10dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(){
        WindowManager wm = (WindowManager) CtxHolder.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // From API 30, the width comes from the current window bounds; older versions read the
        // default display's real metrics, which include system decoration areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics wmt = wm.getCurrentWindowMetrics();
            Rect rect = wmt.getBounds();
            return rect.width();
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Uses the same version split as getScreenWidth, but returns the height.
     */
    public static int getScreenHeight(){
        WindowManager wm = (WindowManager) CtxHolder.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics wmt = wm.getCurrentWindowMetrics();
            Rect rect = wmt.getBounds();
            return rect.height();
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

}
