/*
 * Produces the request signature and timestamp used in the push server's query string. sign hashes
 * the request body with SHA-256 and joins the project code, secret, timestamp and that body hash
 * into one string. It hashes that string again and returns the digest as lowercase hex. If SHA-256
 * or UTF-8 is unavailable it returns an empty string.
 */
package com.cynonex.push.sdk.tools;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

    /**
     * String.format fills it with project code, signature and timestamp in that order; the leading
     * "?" means it is appended directly after the action path.
     */
    public static final String REQUEST_PARAMS = "?projectCode=%s&signature=%s&timestamp=%s";

    private static final String TAG = "SignUtil";

    public static long timestamp() {
        return System.currentTimeMillis();
    }

    /**
     * 计算sign字段
     */
    public static String sign(long timestamp, String projectCode, String projectSecret, String requestBody) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            StringBuilder sb = new StringBuilder();

            L.d(TAG, "requestBody: " + requestBody);
            // SHA-256 摘要后的 requestBody 字符串
            String requestBodyEncoded = "";
            // With a null or empty body the body hash is skipped, and the joined string ends in a
            // single "&" instead of "&<hash>&".
            if (!TextUtils.isEmpty(requestBody)) {
                sha256.update(requestBody.getBytes("UTF-8"));
                requestBodyEncoded = byte2Hex(sha256.digest());
            }

            // 拼接后的字符串，含projectSecret，不写入日志
            String str = sb.append("&projectCode=").append(projectCode)
                    .append("&projectSecret=").append(projectSecret)
                    .append("&timestamp=").append(timestamp)
                    .append(!TextUtils.isEmpty(requestBodyEncoded) ? ("&" + requestBodyEncoded + "&") : "&").toString();

            // digest() above reset the MessageDigest, so this hashes only str. Example input:
            // "&projectCode=p1&projectSecret=s1&timestamp=1700000000000&<bodyhex>&".
            sha256.update(str.getBytes("UTF-8"));
            String sign = byte2Hex(sha256.digest());
            L.d(TAG, "sign: " + sign);
            return sign;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each byte is masked to 0..255 and written as two zero-padded hex digits, so a 32-byte
     * SHA-256 digest always becomes 64 characters; for example byte 0x0A gives "0a".
     */
    private static String byte2Hex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        String temp = null;
        for (byte aByte : bytes) {
            temp = Integer.toHexString(aByte & 0xFF);
            if (temp.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(temp);
        }
        return stringBuilder.toString();
    }
}
