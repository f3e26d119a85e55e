/*
 * Masks strings for logs by keeping their length, at most count characters from each end, or an
 * email's domain.
 */
package com.cynonex.utils.log;

import android.text.TextUtils;

import io.dcloud.common.util.StringUtil;

public class LogUtils {

  /**
   * 字符串处理省略
   */
  public static String ellipsizeStr(String str, int count) {
    if (TextUtils.isEmpty(str)) {
      return str;
    }
    // With count 3: "ab" gives "...(2)", "abcdef" gives "abc...(6)", and "abcdefghijkl" gives
    // "abc...jkl(12)".
    if (str.length() <= count) {
      return StringUtil.format("...(%d)", str.length());
    }
    if (str.length() <= count * 3) {
      return StringUtil.format("%s...(%d)", str.substring(0, count), str.length());
    }
    return StringUtil.format("%s...%s(%d)", str.substring(0, count),
        str.substring(str.length() - count, str.length()), str.length());
  }

  public static String ellipsizeEmail(String email) {
    if (TextUtils.isEmpty(email)) {
      return email;
    }
    if(!email.contains("@")){
      return getStrLen(email);
    }
    String[] split = email.split("@", 2);
    return StringUtil.format("%s@%s", getStrLen(split[0]), split[1]);
  }

  public static String getStrLen(String str) {
    // A null string gives -1, which keeps it apart from an empty string's 0.
    return StringUtil.format("...(%d)", (str == null ? -1 : TextUtils.isEmpty(str) ? 0 : str.length()));
  }
}
