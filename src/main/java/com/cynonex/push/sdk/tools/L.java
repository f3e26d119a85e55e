/*
 * Formats log lines as a bracketed caller tag followed by a printf-style message. Each line goes
 * to Android's log under a fixed tag plus the process id and is also passed to PushSDK.log. The
 * six level methods differ only in the priority they hand to print. Each catches any exception
 * from formatting or printing, so a bad format or argument is printed as a stack trace and never
 * reaches the caller. Messages over 4000 encoded bytes are split into numbered parts.
 */
package com.cynonex.push.sdk.tools;

import android.util.Log;

import com.cynonex.push.sdk.PushSDK;

import java.util.Arrays;

public class L {

    private static final String TAG = "PUSH-SDK";
    private static final String formatTag = "[%s] ";

    public static void i(String tag, String msg, Object... args) {
        try {
            // Example: tag "A", msg "id %s" and argument 5 give "[A] id 5"; if this line throws,
            // nothing is logged for the call.
            String log = String.format(formatTag, tag) + String.format(msg, args);
            print(Log.INFO, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void d(String tag, String msg, Object... args) {
        try {
            String log = String.format(formatTag, tag) + String.format(msg, args);
            print(Log.DEBUG, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void w(String tag, String msg, Object... args) {
        try {
            String log = String.format(formatTag, tag) + String.format(msg, args);
            print(Log.WARN, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String tag, String msg, Object... args) {
        try {
            String log = String.format(formatTag, tag) + String.format(msg, args);
            print(Log.ERROR, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void v(String tag, String msg, Object... args) {
        try {
            String log = String.format(formatTag, tag) + String.format(msg, args);
            print(Log.VERBOSE, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void a(String tag, String msg, Object... args) {
        try {
            String log = String.format(formatTag, tag) + String.format(msg, args);
            print(Log.ASSERT, log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void print(int level, String log) {
        final int MAX_BYTE_SIZE = 4000;
        String newTag = TAG + "[" + android.os.Process.myPid() + "]";
        // A string under 1000 chars is printed whole without measuring bytes; longer strings are
        // encoded with the default charset, since multi-byte characters can push the byte count
        // past the char count.
        if (log.length() < 1000) {//不超最大限制，直接打印
            Log.println(level, newTag, log);
            PushSDK.getInstance().log(newTag + log);
            return;
        }
        byte[] bs = log.getBytes();
        if (bs.length <= MAX_BYTE_SIZE) {
            Log.println(level, newTag, log);
            PushSDK.getInstance().log(newTag + log);
            return;
        }
        // 超出最大限制，分段打印
        int i = 1;
        // Each pass prints one part, then drops from bs exactly the bytes that part re-encodes to,
        // so the next part begins after the last character kept. Example: 9000 ASCII bytes give
        // parts of 3999, 3999 and 1002 bytes, numbered 1 to 3.
        while (bs.length > MAX_BYTE_SIZE) {
            String logSection = cutStr(bs, MAX_BYTE_SIZE);
            Log.println(level, newTag, String.format("part(%s):%s", i, logSection));
            PushSDK.getInstance().log(newTag + logSection);
            // 下一段从本段实际占用的字节之后开始
            bs = Arrays.copyOfRange(bs, logSection.getBytes().length, bs.length);
            i++;
        }
        // 打印最后分段的数据
        String logSection = new String(bs);
        Log.println(level, newTag, String.format("part(%s):%s", i, logSection));
        PushSDK.getInstance().log(newTag + logSection);
    }


    /**
     * A null array or a length below 1 yields null, and an array no longer than byteLength is
     * decoded whole; print only calls this when more than byteLength bytes remain. The last
     * character is dropped even when the cut falls on a character boundary, which print handles by
     * advancing by the returned string's own byte length.
     */
    private static String cutStr(byte[] bs, int byteLength) {
        if (bs == null || byteLength < 1) return null;
        if (byteLength >= bs.length) return new String(bs);
        // 截取前byteLength个字节
        bs = Arrays.copyOf(bs, byteLength);
        String prefixStr = new String(bs);
        // 去掉最后一个字符，它可能在多字节字符中间被截断
        prefixStr = prefixStr.substring(0, prefixStr.length() - 1);
        return prefixStr;
    }

    /**
     * Logs the current thread's stack at debug level, one frame per line between two border
     * strings; the frames include the stack capture and trace itself.
     */
    public static void trace() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder("\n\u250c\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508");
        for (StackTraceElement element : elements) {
            sb.append("\n| ");
            sb.append(element.toString());

        }
        sb.append("\n\u2514\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\u2508\n");
        // The assembled text is passed as the format string with no arguments, so it still goes
        // through String.format under L's own TAG.
        d(TAG, sb.toString());
    }
}
