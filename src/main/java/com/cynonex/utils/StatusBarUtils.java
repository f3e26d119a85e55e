/*
 * Configures an activity's or window's status bar, and in places its navigation bar: transparency,
 * whether content is laid out behind it, and whether its icons are light or dark. Most setters
 * combine window flags with the decor view's system UI visibility bits. Some replace the existing
 * bits, while others read them and change only some. Other methods measure the status bar,
 * navigation bar and visible frame to size a header view, detect tall screens and guess whether
 * the keyboard is open, and two reflection helpers handle vendor-specific icon-colour APIs.
 */
package com.cynonex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.cynonex.utils.screenutils.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设置状态栏的颜色
 */

public class StatusBarUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger("StatusBarUtils");

    public static final String TAG = "StatusBarUtil";
    /**
     * These values pick the branch in setStatusBarFontIconDark; any other value, such as 2, makes
     * it do nothing.
     */
    public static final int TYPE_MIUI = 0; //小米
    public static final int TYPE_FLYME = 1;//魅族
    public static final int TYPE_M = 3;//6.0

    /**
     * @param activity 需要设置的activity
     */
    public static void setTranslucentStatus(Activity activity) {
        if (activity == null) {
            return;
        }
        setTranslucentStatus(activity.getWindow());
    }

    /**
     * @param window 需要设置的窗口
     */
    public static void setTranslucentStatus(Window window) {
        // Content is laid out behind the status bar, which the window paints transparent itself.
        // The stable flag keeps layout insets fixed when the bars show or hide. A null window is
        // ignored.
        if (window == null) {
            return;
        }
        //透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //透明状态栏,并且增加设置LAYOUT_FULL_SCREEN
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        //由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏全透明
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 设置状态栏字体图标为深色
     */
    public static void setStatusBarFontIconDark(Activity activity, int type) {
        // Only the three type constants lead to a call, and each call asks for dark icons.
        switch (type) {
            case TYPE_M:
                setCommonUI(activity);
                break;
            case TYPE_FLYME:
                setFlymeUI(activity, true);
                break;
            case TYPE_MIUI:
                setMiuiUI(activity, true);
                break;
        }
    }

    public static void setCommonUI(Activity activity) {
        // This overwrites every existing visibility bit with these two, so bits such as
        // hide-navigation set earlier are dropped. Below API 23 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 为亮色模式。
            int ui = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(ui);
        }
    }

    /**
     * 设置魅族状态栏图标颜色
     *
     * @param dark 是否把状态栏文字及图标颜色设置为深色
     */
    public static void setFlymeUI(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag bit is a static field, so it is read with a null receiver, while the
            // instance field holds the current bits. Example: value 0b0100 with bit 0b0010 becomes
            // 0b0110 when dark, and stays 0b0100 otherwise because ~bit & value clears only that
            // bit.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? value | bit : ~bit & value);
            // Changes to the LayoutParams take effect only after they are written back with
            // setAttributes.
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 需要MIUIV6以上
     *
     * @param dark 是否把状态栏文字及图标颜色设置为深色
     */
    public static void setMiuiUI(Activity activity, boolean dark) {
        // If the class, field or method does not exist on the device, the exception is printed and
        // the window stays as it was.
        try {
            Window window = activity.getWindow();
            Class clazz = activity.getWindow().getClass();
            @SuppressLint("PrivateApi")
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            // setExtraFlags takes a value and a mask. Passing the flag as both sets it; passing 0
            // with the flag as the mask clears only that flag and leaves other extra flags
            // untouched.
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBar(Activity activity, int color, boolean isLight) {
        Window window = activity.getWindow();
        //取消透明状态
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The translucent flag is set and then cleared, so it ends up cleared. The bits chosen
        // below are then read back and ORed with the same flags, so the final state equals the
        // branch. With isLight true the light-status bit is absent and icons stay light; with
        // false it is present and icons turn dark.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (isLight) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//设置成亮色
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置成暗色
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The colour is applied after FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because the
        // window paints the bar itself only when that flag is set.
        window.setStatusBarColor(color);
        int ui = window.getDecorView().getSystemUiVisibility();
        if (isLight) {
            ui = ui | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            ui = ui | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(ui);
    }

    public static int statusBarHeight(Context context){
        //状态栏高度
        int height = 0;
        // On API 30+ the height is the top status-bar inset of the current window, and an activity
        // context supplies its own window manager. A zero inset falls through to the resource
        // lookup below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager windowManager = context instanceof Activity ?
                    (((Activity) context).getWindowManager()) : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
            int statusbarheight = windowInsets.getInsets(WindowInsets.Type.statusBars()).top;
            if (statusbarheight != 0) {
                return statusbarheight;
            }
        }

        try {
            Resources resources =context.getResources();
            // getIdentifier returns 0 when the dimen is missing, and getDimensionPixelSize then
            // throws. The exception is caught and 0 is returned.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            height = resources.getDimensionPixelSize(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return height;
    }

    /**
     * 设置状态栏，并把顶部view高度设为状态栏高度
     * @param activity
     * @param top_view 需要设置高度的view
     * @param isLight false 时状态栏字体图标为深色
     */
    public static void setStatusBar(Activity activity, View top_view, boolean isLight) {
        //设置顶部view的高度并监听变化
        if(top_view != null) {
            // The height is set now and again on every insets change, because the inset may differ
            // after this call.
            setupStatusBarHeight(top_view);
            setupStatusBarChangedListener(top_view);
        }
        setStatusBar(activity, isLight);
    }

    public static void setupStatusBarHeight(@NonNull View top_view) {
        ViewGroup.LayoutParams layoutParams = top_view.getLayoutParams();
        // The view must already have LayoutParams, which it normally has once placed in a parent;
        // if they are null, this throws a NullPointerException.
        layoutParams.height = ScreenUtils.getStatusBarHeight(top_view.getContext());
        top_view.setLayoutParams(layoutParams);
    }


    /**
     * 使状态栏透明
     * @param activity
     * @param isLight false 时状态栏字体图标为深色
     */
    public static void setStatusBar(Activity activity, boolean isLight) {
        Window window = activity.getWindow();
        //取消透明状态
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT); //添加透明状态栏颜色
        // Unlike the other overloads, this keeps the existing visibility bits and adds or removes
        // only some. Example with isLight false: the stable bit is removed and, on API 23+, the
        // light-status bit is added, so icons turn dark. With isLight true the reverse happens.
        int tint = window.getDecorView().getSystemUiVisibility();
        tint |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if(isLight){
            tint |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ //6.0才能修改字体颜色
                tint &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //状态栏字体为白色
            }
        }else{
            tint &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ //6.0才能修改字体颜色
                tint |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //状态栏字体为黑色
            }
        }
        window.getDecorView().setSystemUiVisibility(tint);
    }


    /**
     * 添加状态栏监听
     * @param top_view 设置状态栏的View
     */
    public static void setupStatusBarChangedListener(@NonNull View top_view) {
        // Runs on every insets dispatch to the view. The insets are returned as received, so child
        // views still get them.
        top_view.setOnApplyWindowInsetsListener((v, insets) -> {
            setupStatusBarHeight(top_view);
            return insets;
        });
    }


    /**
     * 设置窗口状态栏透明
     * @param window
     * @param isLight false 时状态栏字体图标为深色
     */
    public static void setStatusBar(Window window, boolean isLight) {
        //取消透明状态
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Follows the same steps as the activity overload that takes a colour, but the colour is
        // fixed to transparent. The bits chosen by isLight end up set, with dark icons only when
        // isLight is false.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (isLight){
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//设置成亮色
        }else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置成暗色
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT); //添加透明状态栏颜色
        int ui = window.getDecorView().getSystemUiVisibility();
        if (isLight){
            ui = ui | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }else {
            ui = ui | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(ui);
    }


    /**
     * 设置状态栏深色浅色切换
     */
    @SuppressLint("ObsoleteSdkInt")
    private static void setupStatusBar(Activity activity, boolean isLight) {
        setupStatusBar(activity.getWindow(), isLight);
    }

    /**
     * 设置状态栏深色浅色切换
     */
    @SuppressLint({"ObsoleteSdkInt", "InlinedApi"})
    private static void setupStatusBar(Window window, boolean isLight) {
        View decorView = window.getDecorView();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(Color.TRANSPARENT); //添加透明状态栏颜色

        // These bits replace all existing ones. Content goes behind both bars, the navigation bar
        // is hidden, and sticky immersive mode lets a swipe show the bars briefly without clearing
        // these flags.
        int tint = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!isLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tint |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //状态栏字体图标为深色
        }
        decorView.setSystemUiVisibility(tint);
    }


    /**
     * 判断设备是否是全面屏
     */
    public static boolean isAllScreenDevice(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        float width, height;
        // The real size includes system bars. Orientation is normalised so the ratio is always the
        // long side over the short side. Example: 1080x2340 gives 2.17 and counts as a tall
        // screen; 1080x1920 gives 1.78 and does not.
        if (point.x < point.y) {
            width = point.x;
            height = point.y;
        } else {
            width = point.y;
            height = point.x;
        }
        if (height / width >= 1.97f) {
            return true;
        }

        return false;
    }

    /**
     * 隐藏键盘
     */
    public static void hiddenInputSoft(Context context, View focus) {
        // There is no null check or exception handling here, so a null focus view throws.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static int navigationBarHeight(Activity activity) {
        int navigationBarHeight = 0;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics leaves out system decorations, while getRealMetrics covers the whole display,
        // so the height gap is the navigation bar. Example: 2400 real minus 2274 app pixels gives
        // 126. With no gap, as with a side bar in landscape, the result is 0.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int appHeight = displayMetrics.heightPixels;

        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int realHeight = displayMetrics.heightPixels;

        if (realHeight > appHeight) {
            navigationBarHeight = realHeight - appHeight;
        }

        return navigationBarHeight;
    }

    /**
     * 键盘是否显示
     *
     * @param activity
     * @return boolean
     */
    public static boolean isSoftShowing(Activity activity) {
        boolean sign = false;
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int nv = navigationBarHeight(activity);
            int screenHeight = decorView.getHeight();
            // The keyboard counts as shown when the visible frame ends above two thirds of the
            // decor height minus the navigation bar. Example: height 2400 and bar 126 give
            // 2274*2/3 = 1516, so a visible bottom of 1400 means shown. A decor view that has not
            // been laid out has height 0, so the result is false.
            int heightDifference = (screenHeight - nv) * 2 / 3;
            if (heightDifference > rect.bottom) {
                sign = true;
            }
        }
        return sign;
    }

    /**
     * 全屏
     *
     * @param activity
     * @param isLight
     */
    public static void fullScreen(Activity activity, boolean isLight) {
        final Window window = activity.getWindow();

        // Hides the navigation bar in sticky immersive mode and makes both bars transparent. The
        // window draws the bar backgrounds, so the transparent colours take effect.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
