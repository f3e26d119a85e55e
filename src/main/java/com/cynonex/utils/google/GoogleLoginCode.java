/*
 * Negative error codes sent as the only element of a failed Google login result, declared as a
 * SOURCE-retained IntDef for lint checks.
 */
package com.cynonex.utils.google;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({GoogleLoginCode.UNKNOWN,GoogleLoginCode.USER_CANCELED})
public @interface GoogleLoginCode {
    /**未知*/
    int UNKNOWN = -1;
    /**用户取消*/
    int USER_CANCELED = -2;
}
