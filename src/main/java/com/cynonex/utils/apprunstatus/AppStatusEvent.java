/*
 * Lists the allowed app and phone state event strings as a StringDef. With SOURCE retention, the
 * annotation only lets lint check that annotated String values are one of the seven listed
 * constants, and it is gone at runtime.
 */
package com.cynonex.utils.apprunstatus;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({
        AppStatusEvent.PHONE_SCREEN_ON, AppStatusEvent.PHONE_UNLOCK, AppStatusEvent.PHONE_SCREEN_OFF,
        AppStatusEvent.APP_ON_FOREGROUND, AppStatusEvent.APP_ON_BACKGROUND,
        AppStatusEvent.REQUEST_AUTO_LOGIN, AppStatusEvent.REQUEST_OPEN
})
public @interface AppStatusEvent {
    /**
     * 手机屏幕亮屏
     */
    String PHONE_SCREEN_ON = "phone_screen_on";

    /**
     * 解锁手机
     */
    String PHONE_UNLOCK = "phone_unlock";

    /**
     * 手机屏幕灭屏
     */
    String PHONE_SCREEN_OFF = "phone_screen_off";

    /**
     * 应用在前台
     */
    String APP_ON_FOREGROUND = "app_on_foreground";

    /**
     * 应用在后台
     */
    String APP_ON_BACKGROUND = "app_on_background";

    /**
     * 请求自动登录
     */
    String REQUEST_AUTO_LOGIN = "request_auto_login";

    /**
     * 请求打开
     */
    String REQUEST_OPEN = "request_open";

}
