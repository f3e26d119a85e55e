/*
 * Lazily created app-wide accessor for the default SharedPreferences file. Static getters and
 * setters store a saved version code and a notification-permission request time as ints.
 */
package com.cynonex.utils.prefs;

public class DefPrefs extends BasePrefs{

    public static final String SAVED_VERSION_CODE = "saved_version_code";
    public static final String REQUEST_NOTIFICATION_PERMISSION_TIME = "request_notification_permission";
    private static volatile DefPrefs sInstance;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check inside the lock stops two racing threads from each creating an instance.
     */
    public static DefPrefs getInstance(){
        if(sInstance == null){
            synchronized (DefPrefs.class){
                if(sInstance == null){
                    sInstance = new DefPrefs();
                }
            }
        }
        return sInstance;
    }



    public DefPrefs() {
        super(null);
    }

    public static void setSavedVersionCode(int versionCode){
        getInstance().setInt(SAVED_VERSION_CODE, versionCode);
    }

    public static int getSavedVersionCode(){
        // Returns -1 when no version code has been saved yet.
        return getInstance().getInt(SAVED_VERSION_CODE, -1);
    }

    public static void setRequestNotificationPermissionTime(int time){
        getInstance().setInt(REQUEST_NOTIFICATION_PERMISSION_TIME, time);
    }

    public static int getRequestNotificationPermissionTime(){
        // Returns -1 when no request time has been stored yet.
        return getInstance().getInt(REQUEST_NOTIFICATION_PERMISSION_TIME, -1);
    }




}
