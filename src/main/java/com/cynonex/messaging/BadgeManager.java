/*
 * Sets the app icon badge count using a mechanism chosen from Build.MANUFACTURER: provider calls,
 * provider inserts or updates, or broadcasts, each with its own extras. setBadgeNumber dispatches
 * case-insensitively, and manufacturers not listed get no badge change. Most paths need the
 * launcher activity's class name, which getLauncherClassName finds through PackageManager and
 * caches in a static field. Provider failures are caught and logged; the Samsung and Sony paths
 * then fall back to a broadcast instead.
 */
package com.cynonex.messaging;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.push.sdk.tools.L;

import java.util.List;

public class BadgeManager {
    public static final String TAG = "BadgeManager";
    /**
     * Each value is compared with equalsIgnoreCase, so its letter case here does not matter.
     */
    public static final String MANUFACTURER_OF_HARDWARE_HUAWEI = "huawei";
    public static final String MANUFACTURER_OF_HARDWARE_HONOR = "HONOR";
    public static final String MANUFACTURER_OF_HARDWARE_SAMSUNG = "samsung";
    public static final String MANUFACTURER_OF_HARDWARE_OPPO = "OPPO";
    public static final String MANUFACTURER_OF_HARDWARE_XIAOMI = "Xiaomi";
    public static final String MANUFACTURER_OF_HARDWARE_ZUK = "ZUK";
    public static final String MANUFACTURER_OF_HARDWARE_ONEPLUS = "OnePlus";
    public static final String MANUFACTURER_OF_HARDWARE_OPPO_REALME = "Realme";
    public static final String MANUFACTURER_OF_HARDWARE_VIVO = "vivo";
    public static final String MANUFACTURER_OF_HARDWARE_NUBIA = "nubia";
    public static final String MANUFACTURER_OF_HARDWARE_SONY = "Sony Ericsson";
    public static final String MANUFACTURER_OF_HARDWARE_LENOVO = "lenovo";
    public static final String MANUFACTURER_OF_HARDWARE_HTC = "HTC";


    /**
     * Created on the first Sony call and reused after that; as a Handler it needs a Looper on the
     * thread that creates it.
     */
    private static AsyncQueryHandler queryHandler;
    /**
     * Caches the resolved launcher activity name; while null or empty, getLauncherClassName
     * queries PackageManager again.
     */
    private static String mLauncherClassName;

    /**
     * 改变角标
     */
    public static void setBadgeNumber(Context context, int badgeNumber) {
        // For example, a device reporting "HUAWEI" or "Honor" takes the Huawei branch.
        String manufacturer = Build.MANUFACTURER;

        if (MANUFACTURER_OF_HARDWARE_SAMSUNG.equalsIgnoreCase(manufacturer)) {
            changeSamsungBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_HUAWEI.equalsIgnoreCase(manufacturer)
                || MANUFACTURER_OF_HARDWARE_HONOR.equalsIgnoreCase(manufacturer)) {
            changeHuaweiBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_XIAOMI.equalsIgnoreCase(manufacturer)) {
            changeXiaoMiBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_VIVO.equalsIgnoreCase(manufacturer)) {
            changeVivoBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_OPPO.equalsIgnoreCase(manufacturer)) {
            changeOppoBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_NUBIA.equalsIgnoreCase(manufacturer)) {
            changeNubiaBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_ONEPLUS.equalsIgnoreCase(manufacturer)) {
            changeOnePlusBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_OPPO_REALME.equalsIgnoreCase(manufacturer)) {
            // Realme uses the same provider call as OPPO.
            changeOppoBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_SONY.equalsIgnoreCase(manufacturer)) {
            changeSonyBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_LENOVO.equalsIgnoreCase(manufacturer)) {
            changeLenovoBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_ZUK.equalsIgnoreCase(manufacturer)) {
            changeZUKBadge(context, badgeNumber);
        } else if (MANUFACTURER_OF_HARDWARE_HTC.equalsIgnoreCase(manufacturer)) {
            changeHtcBadge(context, badgeNumber);
        }
    }

    private static void changeHtcBadge(Context context, int badgeNumber) {
        try {
            // The same broadcast action and extras that the Samsung fallback sends.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeNumber);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", getLauncherClassName(context));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "changeHtcBadge: %s", e.toString());
        }

    }

    /**
     * Lenovo, ZUK, OnePlus and OPPO all call setAppBadgeCount on the same badge provider with
     * app_badge_count; catching Throwable here also logs Errors, not just Exceptions.
     */
    public static void changeLenovoBadge(Context context, int badgeNumber) {
        try {
            Uri uri = Uri.parse("content://com.android.badge/badge");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", badgeNumber);
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(uri, "setAppBadgeCount", null, extra);
        } catch (Throwable e) {
            e.printStackTrace();
            L.e(TAG, "changeLenovoBadge failed: %s", e.toString());
        }
    }

    /**
     * 索尼
     */
    private static void changeSonyBadge(Context context, int badgeNumber) {
        // Resolved before the try so the fallback broadcast can reuse it.
        String launcherClassName = getLauncherClassName(context);
        if (queryHandler == null) {
            queryHandler = new Handler(context.getContentResolver());
        }

        try {
            Uri uri = Uri.parse("content://com.sonymobile.home.resourceprovider/badge");
            ContentValues cv = new ContentValues();
            cv.put("badge_count", badgeNumber);
            cv.put("package_name", context.getPackageName());
            cv.put("activity_name", launcherClassName);
            // startInsert queues the insert asynchronously; token 0 and a null cookie are passed
            // because Handler handles no completion callback.
            queryHandler.startInsert(0, null, uri, cv);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "changeSonyBadge failed: %s", e.toString());

            Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");

            // A positive count shows the badge with its number; zero or less hides it. For 3 this
            // sends true and "3"; for 0, false and "".
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", badgeNumber > 0);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeNumber > 0 ? badgeNumber : ""));
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * ZUK
     */
    public static void changeZUKBadge(Context context, int badgeNumber) {
        try {
            Uri uri = Uri.parse("content://com.android.badge/badge");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", badgeNumber);
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(uri, "setAppBadgeCount", null, extra);
        } catch (Throwable e) {
            e.printStackTrace();
            L.e(TAG, "changeZUKBadge failed: %s", e.toString());
        }
    }

    /**
     * 一加
     */
    public static void changeOnePlusBadge(Context context, int badgeNumber) {
        try {
            Uri uri = Uri.parse("content://com.android.badge/badge");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", badgeNumber);
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(uri, "setAppBadgeCount", null, extra);
            L.i(TAG, "changeOnePlusBadge count: %d", badgeNumber);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, " changeOnePlusBadge failed: %s", e.toString());
        }
    }

    /**
     * oppo
     */
    private static void changeOppoBadge(Context context, int badgeNumber) {
        try {
            Uri uri = Uri.parse("content://com.android.badge/badge");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", badgeNumber);
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(uri, "setAppBadgeCount", null, extra);
        } catch (Throwable e) {
            e.printStackTrace();
            L.e(TAG, "changeOppoBadge failed %s: ", e.toString());
        }
    }

    /**
     * 努比亚
     */
    private static void changeNubiaBadge(Context context, int badgeNumber) {
        try {
            // Nubia uses its own provider URI but the same method name and count key.
            Uri uri = Uri.parse("content://cn.nubia.launcher.unreadMark");
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", badgeNumber);
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(uri, "setAppBadgeCount", null, extra);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "changeNubiaBadge failed: %s", e.toString());
        }
    }

    private static void changeVivoBadge(Context context, int badgeNumber) {
        String launcherClassName = getLauncherClassName(context);
        // Without a launcher class name the broadcast would not name a target, so it is skipped.
        if (TextUtils.isEmpty(launcherClassName)) {
            L.i(TAG, "setVivoBadgeNumber launcher is null");
            return;
        }
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcherClassName);
        intent.putExtra("notificationNum", badgeNumber);
        context.sendBroadcast(intent);
    }


    /**
     * 小米
     */
    private static void changeXiaoMiBadge(Context context, int badgeNumber) {
        // Zero becomes an empty string to clear the badge; 5 becomes "5".
        String notificationContent = badgeNumber == 0 ? "" : String.valueOf(badgeNumber);
        // Built as the package name, a slash and the launcher class; an empty class name leaves a
        // trailing slash.
        String componentName = context.getPackageName() + "/" + getLauncherClassName(context);
        try {
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra("android.intent.extra.update_application_component_name", componentName);
            localIntent.putExtra("android.intent.extra.update_application_message_text", notificationContent);
            context.sendBroadcast(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "changeXiaoMiBadge exception: %s", e.toString());
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra("android.intent.extra.update_application_component_name", componentName);
            localIntent.putExtra("android.intent.extra.update_application_message_text", notificationContent);
            context.sendBroadcast(localIntent);
            L.i(TAG, "send Broadcast for XiaoMi");

        }
    }

    /**
     * 华为
     */
    private static void changeHuaweiBadge(Context context, int badgeNumber) {
        try {
            String launchClassName = getLauncherClassName(context);
            // The Huawei provider needs the launcher class, so the update is skipped without one.
            if (TextUtils.isEmpty(launchClassName)) {
                L.w(TAG, "setHuaweiBadgeNumber launcherClassName is null !!!");
                return;
            }
            Uri uri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launchClassName);
            extra.putInt("badgenumber", badgeNumber);
            ContentResolver contentResolver = context.getContentResolver();
            // Passes the package, launcher class and count to the provider's change_badge method.
            contentResolver.call(uri, "change_badge", null, extra);
            L.d(TAG, "changeHuaweiBadge: ");
        } catch (Throwable e) {
            e.printStackTrace();
            L.e(TAG, "changeHuaweiBadge failed: %s", e.toString());
        }
    }

    /**
     * 三星
     */
    private static void changeSamsungBadge(Context context, int badgeNumber) {
        Uri uri = Uri.parse("content://com.sec.badge/apps");
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Looks up this package's existing badge row, requesting only its _id.
            cursor = contentResolver.query(uri, new String[]{"_id"}, "package=?",
                    new String[]{context.getPackageName()}, null);
            // If a row exists its count is updated by _id; otherwise a new row is inserted with
            // the package, launcher class and count.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getColumnIndex("_id");
                ContentValues contentValues = new ContentValues();
                contentValues.put("badgeCount", badgeNumber);
                contentResolver.update(uri, contentValues, "_id=?",
                        new String[]{String.valueOf(cursor.getInt(id))});
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("package", context.getPackageName());
                contentValues.put("class", getLauncherClassName(context));
                contentValues.put("badgeCount", badgeNumber);
                contentResolver.insert(uri, contentValues);
            }
        } catch (Exception e) {
            // Any provider failure falls back to the broadcast the HTC path uses.
            L.e(TAG, "changeSamsungBadge failed: %s", e.toString());
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeNumber);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", getLauncherClassName(context));
            context.sendBroadcast(intent);
        } finally {
            // Closed in finally so the cursor is released on both the success and the failure
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the cached name when set; otherwise scans the launcher activities on the device for
     * the first one in this package and caches its name.
     */
    public static String getLauncherClassName(Context context) {
        if (!TextUtils.isEmpty(mLauncherClassName)) {
            return mLauncherClassName;
        }

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                // Package names are compared ignoring case; if the app has several launcher
                // activities, the first in query order wins.
                if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    mLauncherClassName = resolveInfo.activityInfo.name;
                    L.i(TAG, "launchClassName: %s", mLauncherClassName);
                    return mLauncherClassName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "getLauncherClassName failed: %s", e.toString());
        }

        // An empty result is not cached, so the next call queries PackageManager again.
        return "";
    }

    /**
     * AsyncQueryHandler is abstract, so this empty subclass exists only to create an instance; it
     * overrides no completion callbacks.
     */
    public static class Handler extends AsyncQueryHandler {
        public Handler(ContentResolver resolver) {
            super(resolver);
        }
    }
}
