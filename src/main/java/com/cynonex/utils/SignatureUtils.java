/*
 * Decides whether an installed package is accepted by comparing the SHA-256 fingerprints of its
 * signing certificates with a fixed per-package list. checkPkgLegal looks up the accepted
 * fingerprints and fetches the package's signers with the flag that suits the API level. It passes
 * them to getSignatureSha256, which parses each signer as an X.509 certificate, hashes its encoded
 * form and returns true on the first match.
 */
package com.cynonex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger("SignatureUtils");

    //应用包名:应用签名SHA256
    //common: 52:51:56:B8:59:03:C0:6E:BE:5D:11:E8:CA:DC:1A:B0:BD:FB:AE:05:DA:E9:BF:9A:1A:0A:E3:A0:FB:2D:07:CE
    public final static Map<String, String[]> ALLOWED_PKG_MAP = new HashMap();

    static {
        // Each entry maps a package name to the certificate fingerprints accepted for it, written
        // as colon-separated hex pairs. A package missing from the map is never accepted.
        ALLOWED_PKG_MAP.put("com.cynonex.gdms", new String[]{"52:51:56:B8:59:03:C0:6E:BE:5D:11:E8:CA:DC:1A:B0:BD:FB:AE:05:DA:E9:BF:9A:1A:0A:E3:A0:FB:2D:07:CE"});
        ALLOWED_PKG_MAP.put("com.cynonex.gwn", new String[]{"52:51:56:B8:59:03:C0:6E:BE:5D:11:E8:CA:DC:1A:B0:BD:FB:AE:05:DA:E9:BF:9A:1A:0A:E3:A0:FB:2D:07:CE"});
    }

    @SuppressLint("WrongConstant")
    public static boolean checkPkgLegal(Context ctx, String pkgName) {
        // An unknown package or an empty fingerprint list is rejected before PackageManager is
        // queried.
        String[] arr = ALLOWED_PKG_MAP.get(pkgName);
        if (arr == null){
            return false;
        }
        if (arr.length <= 0){
            return false;
        }

        PackageManager pm = ctx.getPackageManager();

        PackageInfo packageInfo = null;
        try {
            // From API 28 GET_SIGNING_CERTIFICATES fills signingInfo instead of signatures, and
            // the branch below reads whichever field this flag populated.
            int flag = PackageManager.GET_SIGNATURES;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                flag = PackageManager.GET_SIGNING_CERTIFICATES;
            }
            packageInfo = pm.getPackageInfo(pkgName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A package that is not installed raises NameNotFoundException, which leaves packageInfo
        // null and the result false.
        if (packageInfo == null){
            return false;
        }

        boolean legal = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo == null){
                return false;
            }
            // 数字证书的数组
            legal = getSignatureSha256(signingInfo.getApkContentsSigners(), arr);
        } else {
            // 数字证书的数组
            legal = getSignatureSha256(packageInfo.signatures, arr);
        }
        return legal;
    }

    private static boolean arrayContains(String[] arr, String str) {
        for (String s : arr) {
            // TextUtils.equals also treats two nulls as equal.
            if (TextUtils.equals(str, s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取签名 -> sha256
     *
     * @param signatures
     * @param allowedSha256
     * @return true -> 签名验证通过  false -> 签名验证未通过
     */
    public static boolean getSignatureSha256(Signature[] signatures, String[] allowedSha256) {
        // 遍历数字证书，大多数应用都是一个证书
        for (Signature signature : signatures) {
            // Each signer is handled on its own. A parse failure or other exception is printed and
            // the loop moves on to the next signer, so one bad certificate does not end the
            // search.
            try (InputStream input = new ByteArrayInputStream(signature.toByteArray())) {
                // 证书工厂类
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // X509 证书，X.509 是一种非常通用的证书格式
                try {
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(input);
                    // The match is exact string equality, so this hex text must agree with the map
                    // entries in separators and letter case.
                    String sha256 = MsgDigestUtils.newSha256().delimiter(true).build().getHexString(cert.getEncoded());
                    LOGGER.info("signature: " + sha256);
                    if (arrayContains(allowedSha256, sha256)) {
                        return true;
                    }
                } catch (CertificateException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
