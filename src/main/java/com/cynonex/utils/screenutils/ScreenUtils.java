/*
 * Measures screen, window and system-bar sizes in pixels, shows or hides the navigation bar, and
 * converts between dp, sp and px. On API 30 and above, sizes come from the current WindowMetrics
 * and its WindowInsets. Below that, they come from the display's real metrics, the framework dimen
 * resources for bar heights, and a scan of the window's decor view. getDisplayWidth and
 * getDisplayHeight start from the full size and subtract bar sizes chosen per bar by a
 * SystemBarInclude mode, calling the bar-height methods on older releases. The class keeps no
 * state; the navigation-bar visibility methods resolve view id names through CtxHolder's context.
 */
package com.cynonex.utils.screenutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.cynonex.utils.CtxHolder;
import com.cynonex.utils.RomUtils;

public class ScreenUtils {

    /**
     * Subtracts the status bar whether it is shown or not, and never subtracts the navigation bar.
     */
    public static int getDisplayWidth(Context context) {
        return getDisplayWidth(context, SystemBarInclude.INCLUDE, SystemBarInclude.EXCLUDE);
    }

    /**
     * Subtracts each bar only while it is currently shown.
     */
    public static int getDisplayWidthAuto(Context context) {
        return getDisplayWidth(context, SystemBarInclude.AUTO, SystemBarInclude.AUTO);
    }

    /**
     * INCLUDE subtracts a bar's full inset even when the bar is hidden, AUTO subtracts only its
     * visible inset (0 when hidden), and EXCLUDE subtracts nothing. On API 30+ the starting value
     * is the current window's width. Below that it is the display's real width, and only a
     * landscape navigation bar is removed from it.
     */
    public static int getDisplayWidth(Context context, @SystemBarInclude int statusBarInclude, @SystemBarInclude int navBarInclude) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            int displayWidth = bounds.width();
            Insets statusBarInsets = null, navBarInsets = null;
            if(statusBarInclude == SystemBarInclude.AUTO){
                statusBarInsets = windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.statusBars());
            }else if(statusBarInclude == SystemBarInclude.INCLUDE){
                statusBarInsets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.statusBars());
            }
            if(statusBarInsets!=null){
                // Width loses only the horizontal extent of the bar; a status bar along the top
                // has left and right of 0 and takes nothing away.
                displayWidth = displayWidth - Math.abs(statusBarInsets.left - statusBarInsets.right);
            }
            if(navBarInclude == SystemBarInclude.AUTO){
                navBarInsets = windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.navigationBars());
            }else if(navBarInclude == SystemBarInclude.INCLUDE){
                navBarInsets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
            }
            if(navBarInsets!= null) {
                // Example: a landscape navigation bar on the right with insets left 0 and right
                // 126 turns a 2400 px width into 2274.
                displayWidth = displayWidth - Math.abs(navBarInsets.left - navBarInsets.right);
            }
            return displayWidth;
        }else{
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            int widthValue = metrics.widthPixels;
            int orientation = context.getResources().getConfiguration().orientation;
            // In portrait the navigation bar is not subtracted from the width, only in landscape;
            // the status bar mode is not consulted on this branch.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                int navBarHeight = 0;
                if(navBarInclude == SystemBarInclude.AUTO){
                    navBarHeight = getNavigationBarHeight(context, false);
                }else if(navBarInclude == SystemBarInclude.INCLUDE){
                    navBarHeight = getNavigationBarHeight(context);
                }
                widthValue = widthValue - navBarHeight;
            }
            return widthValue;
        }

    }


    public static int getDisplayHeight(Context context) {
        return getDisplayHeight(context, SystemBarInclude.INCLUDE, SystemBarInclude.EXCLUDE);
    }

    public static int getDisplayHeightAuto(Context context) {
        return getDisplayHeight(context, SystemBarInclude.AUTO, SystemBarInclude.AUTO);
    }

    /**
     * Mirrors getDisplayWidth but subtracts the vertical extent of each bar.
     */
    public static int getDisplayHeight(Context context, @SystemBarInclude int statusBarInclude, @SystemBarInclude int navBarInclude) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            int displayHeight = bounds.height();
            Insets statusBarInsets = null, navBarInsets = null;
            if(statusBarInclude == SystemBarInclude.AUTO){
                statusBarInsets = windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.statusBars());
            }else if(statusBarInclude == SystemBarInclude.INCLUDE){
                statusBarInsets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.statusBars());
            }
            if(statusBarInsets!=null){
                // A status bar with top 80 and bottom 0 removes 80 px.
                displayHeight = displayHeight - Math.abs(statusBarInsets.bottom - statusBarInsets.top);
            }
            if(navBarInclude == SystemBarInclude.AUTO){
                navBarInsets = windowMetrics.getWindowInsets().getInsets(WindowInsets.Type.navigationBars());
            }else if(navBarInclude == SystemBarInclude.INCLUDE){
                navBarInsets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
            }
            if(navBarInsets!= null) {
                // A side navigation bar in landscape has top and bottom of 0, so it removes
                // nothing here.
                displayHeight = displayHeight - Math.abs(navBarInsets.bottom - navBarInsets.top);
            }
            return displayHeight;
        }else {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            int heightValue = metrics.heightPixels;
            int statusBarHeight = 0, navBarHeight = 0;
            if(statusBarInclude == SystemBarInclude.AUTO) {
                statusBarHeight = getStatusBarHeight(context, false);
            }else if(statusBarInclude == SystemBarInclude.INCLUDE){
                statusBarHeight = getStatusBarHeight(context);
            }
            int orientation = context.getResources().getConfiguration().orientation;
            // Below API 30 the navigation bar is only taken off the height when not in landscape.
            // Example: real height 2400, status bar 80 and navigation bar 126, with both modes
            // INCLUDE, gives 2194.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                if(navBarInclude == SystemBarInclude.AUTO){
                    navBarHeight = getNavigationBarHeight(context, false);
                }else if(navBarInclude == SystemBarInclude.INCLUDE){
                    navBarHeight = getNavigationBarHeight(context);
                }
            }
            heightValue = heightValue - statusBarHeight - navBarHeight;
            return heightValue;
        }
    }






    /**
     * Uses Display.getSize, which, unlike getRealMetrics, can leave out areas taken by system
     * decorations, so the result may be smaller than getScreenWidth.
     */
    public static int getScreenWidth1(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        windowManager.getDefaultDisplay().getSize(outPoint);
        return outPoint.x;
    }

    /**
     * Height counterpart of getScreenWidth1, read from the same Display.getSize call.
     */
    public static int getScreenHeight1(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        windowManager.getDefaultDisplay().getSize(outPoint);
        return outPoint.y;
    }


    /**
     * Full screen width, system bars included
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // On API 30+ these are the current window's bounds, which in multi-window mode are smaller
        // than the physical screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            Rect rect = windowMetrics.getBounds();
            return rect.width();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            return metrics.widthPixels;
        }
    }

    /**
     * Same sources as getScreenWidth, returning the vertical size.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            Rect rect = windowMetrics.getBounds();
            return rect.height();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
        }
    }


    /**
     * 判断是否显示了状态栏
     * status bar hiding-only for Activity
     */
    public static boolean isStatusBarVisible(Activity activity) {
        // Only the FLAG_FULLSCREEN window flag is checked; a status bar hidden by other means
        // still reports as visible.
        return ((activity.getWindow().getAttributes().flags) & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getStatusBarHeight(Context context) {
        // Reports the bar's size even when it is hidden.
        return getStatusBarHeight(context, true);
    }

    public static int getStatusBarHeight(Context context, boolean ignoreVisibility) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // isPortrait is passed as true in either orientation, so the status bar's height is
            // always read from the vertical inset.
            result = getInsetsSize(context, WindowInsets.Type.statusBars(), ignoreVisibility, true);
        } else {
            int statusBarHeightId = context.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            // Returns -1 when the framework dimen cannot be found.
            result = statusBarHeightId > 0 ? context.getResources().getDimensionPixelSize(statusBarHeightId) : -1;
            if (!ignoreVisibility) {
                // Visibility can only be judged for an Activity, so any other context counts as
                // hidden and gets 0.
                if (!(context instanceof Activity)) {
                    result = 0;
                } else if (!isStatusBarVisible((Activity) context)) {
                    result = 0;
                }
            }
        }
        return result;
    }

    public static boolean isNavigationBarVisible(Activity activity) {
        return isNavigationBarVisible(activity.getWindow());
    }
    /**
     * 判断是否显示虚拟按键
     */
    public static boolean isNavigationBarVisible(Window window) {
        boolean result;
        Context context = CtxHolder.getContext();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        boolean hasSystemNavView = false;
        // Searches the decor view's direct children for a visible view whose id entry name is
        // navigationBarBackground. With no such child, the bar counts as hidden.
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            final View child = decorView.getChildAt(i);
            final int id = child.getId();
            if (id != View.NO_ID) {
                String resourceName = context.getResources().getResourceEntryName(id);
                if ("navigationBarBackground".equals(resourceName) && child.getVisibility() == View.VISIBLE) {
                    hasSystemNavView = true;
                    break;
                }
            }
        }
        if (hasSystemNavView) {
            // On Samsung ROMs below Android 10, the global setting is read, and a value of 0 means
            // visible. If reading it throws, for example because the setting does not exist, the
            // method falls back to the system UI flag check.
            if (RomUtils.checkIsSamsungRom() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    String NAV_BAR_HIDE = "navigationbar_hide_bar_enabled";
                    result = Settings.Global.getInt(context.getContentResolver(), NAV_BAR_HIDE) == 0;
                } catch (Exception e) {
                    result = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
                }
            } else {
                // Visible unless the decor view carries SYSTEM_UI_FLAG_HIDE_NAVIGATION.
                result = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
            }
        } else {
            result = false;
        }
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        return getNavigationBarHeight(context, true);
    }

    /**
     * 获取虚拟按键的高度
     */
    public static int getNavigationBarHeight(Context context, boolean ignoreVisibility) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // When not in landscape the vertical inset is measured; in landscape the horizontal
            // one is measured. For example, landscape insets left 0 and right 126 give 126.
            boolean isPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
            result = getInsetsSize(context, WindowInsets.Type.navigationBars(), ignoreVisibility, isPortrait);
        } else {
            int navBarHeightId = context.getResources().getIdentifier("navigation_bar_height",
                    "dimen", "android");
            // The dimen value is returned as is; whether the bar is showing is only considered
            // when ignoreVisibility is false.
            result = context.getResources().getDimensionPixelSize(navBarHeightId);
            if (!ignoreVisibility) {
                // Same rule as for the status bar: a context that is not an Activity yields 0.
                if (!(context instanceof Activity)) {
                    result = 0;
                } else if (!isNavigationBarVisible((Activity) context)) {
                    result = 0;
                }
            }
        }
        return result;
    }

    /**
     * set the visibility for the NavigationBar
     */
    public static void setNavBarVisibility(Activity activity, boolean visible) {
        setNavBarVisibility(activity.getWindow(), visible);
    }
    /**
     * set the visibility for the NavigationBar
     */
    public static void setNavBarVisibility(Window window, boolean visible) {
        Context context = CtxHolder.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (visible) {
                // On API 30+ the insets controller alone hides and shows the bar; the legacy view
                // and flag changes in the else branch are not applied.
                window.getInsetsController().show(WindowInsets.Type.navigationBars());
            } else {
                window.getInsetsController().hide(WindowInsets.Type.navigationBars());
            }
        } else {
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // Hides each navigationBarBackground child with INVISIBLE, which keeps its layout
            // space, and restores it with VISIBLE.
            for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
                View child = decorView.getChildAt(i);
                final int id = child.getId();
                if (id != View.NO_ID) {
                    String resourceName = context.getResources().getResourceEntryName(id);
                    if ("navigationBarBackground".equals(resourceName)) {
                        child.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
            if (visible) {
                // Clears only the hide, layout-hide and immersive-sticky flags and keeps any other
                // system UI flags already set.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                // IMMERSIVE_STICKY lets the user swipe the bar back temporarily without clearing
                // HIDE_NAVIGATION.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }

    }

    /**
     * 获取window insets的尺寸
     * support API30 and upper
     */
    public static int getInsetsSize(Context context, int insetsType, boolean ignoreVisibility, boolean isPortrait){
        // Requires API 30, since getCurrentWindowMetrics and the insets types do not exist
        // earlier; callers in this class only reach it on that branch.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        WindowInsets windowInsets = windowMetrics.getWindowInsets();
        Insets insets;
        // getInsets reports 0 for a bar that is currently hidden, while
        // getInsetsIgnoringVisibility reports the size the bar has when shown.
        if(ignoreVisibility) {
            insets = windowInsets.getInsetsIgnoringVisibility(insetsType);
        }else{
            insets = windowInsets.getInsets(insetsType);
        }
        // The absolute difference picks the one edge the bar occupies: bottom 126 and top 0 give
        // 126.
        if(isPortrait){
            return Math.abs(insets.bottom - insets.top);
        }else {
            return Math.abs(insets.right - insets.left);
        }
    }


    /**
     * 获取ActionBar高度
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: density
        // 2.75 and 10 dp give 27.5 + 0.5, truncated to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Unrounded variant that keeps the fraction, for example 27.5 for 10 dp at density 2.75.
     */
    public static float dp2pxF(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }

    /**
     * Converts px to dp.
     */
    public static float px2dpF(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().density;
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font size setting, so the result changes with that
        // setting. For example, 50 px at scaledDensity 3.0 gives 16.67 + 0.5, truncated to 17.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static float px2spF(Context context, final float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds like dp2px: 14 sp at scaledDensity 3.0 gives 42 + 0.5, truncated to 42.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static float sp2pxF(Context context, final float spValue) {
        return spValue * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /*
        return is full screen/edge screen
     */
    public static boolean isFullScreenDevice(Context context) {
        int width, height;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Uses the current window bounds on API 30+ and the display's real size below, so on newer
        // releases in multi-window mode the ratio is that of the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect rect = windowManager.getCurrentWindowMetrics().getBounds();
            width = rect.width();
            height = rect.height();
        } else {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            width = point.x;
            height = point.y;
        }
        // Swaps the values so height is the long side, which makes the ratio the same in either
        // orientation.
        if (height < width) {
            int t = height;
            height = width;
            width = t;
        }
        // A long-to-short ratio of at least 1.97 counts as full screen: 2340 by 1080 gives about
        // 2.17 and passes, while 1920 by 1080 gives about 1.78 and fails.
        return (float) height / width >= 1.97f;
    }
}
