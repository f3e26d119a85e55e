/*
 * Source-only int constants choosing whether a bar's size is subtracted always, never, or only
 * while visible.
 */
package com.cynonex.utils.screenutils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SystemBarInclude {
    int INCLUDE = 0;
    int EXCLUDE = 1;
    int AUTO = 3;
}
