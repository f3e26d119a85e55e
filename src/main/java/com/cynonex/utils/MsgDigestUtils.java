/*
 * Hashes bytes, UTF-8 strings, package signatures or files with a named MessageDigest algorithm
 * and returns the digest as hex via ByteUtils. Instances come either from fixed factories
 * (uppercase, no delimiter) or from a Builder. builder() copies an instance's settings into a new
 * Builder to make a variant. Case and delimiter can be changed later through setters, but the
 * algorithm is fixed once the object is built.
 */
package com.cynonex.utils;

import android.content.pm.Signature;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MsgDigestUtils {

    private String mAlgorithm;

    private boolean mUppercase = true;

    private boolean mDelimiter = false;

    private MsgDigestUtils(String algorithm) {
        mAlgorithm = algorithm;
    }

    private MsgDigestUtils(Builder builder) {
        setAlgorithm(builder.mAlgorithm);
        setUppercase(builder.mUppercase);
        setDelimiter(builder.mDelimiter);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * MessageDigest matches algorithm names without regard to case, so "md5" here and "MD5" in
     * getMD5 select the same digest.
     */
    public static Builder newMd5() {
        return new Builder().algorithm("md5");
    }

    public static Builder newSha1() {
        return new Builder().algorithm("SHA-1");
    }

    public static Builder newSha256() {
        return new Builder().algorithm("SHA-256");
    }

    public String getAlgorithm() {
        return mAlgorithm;
    }

    private void setAlgorithm(String algorithm) {
        mAlgorithm = algorithm;
    }

    public static MsgDigestUtils getMD5() {
        return new MsgDigestUtils("MD5");
    }

    public static MsgDigestUtils getSHA1() {
        return new MsgDigestUtils("SHA-1");
    }

    public static MsgDigestUtils getSHA256() {
        return new MsgDigestUtils("SHA-256");
    }

    public boolean isUppercase() {
        return mUppercase;
    }

    public void setUppercase(boolean uppercase) {
        mUppercase = uppercase;
    }

    public boolean isDelimiter() {
        return mDelimiter;
    }

    public void setDelimiter(boolean delimiter) {
        mDelimiter = delimiter;
    }

    public String getHexString(Signature signature) {
        return getHexString(signature.toByteArray());
    }

    public String getHexString(String string) {
        return getHexString(string.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns null when the algorithm is unknown. For example, SHA-256 yields 32 bytes: 64 hex
     * characters, or 95 with the delimiter (32 pairs plus 31 colons).
     */
    public String getHexString(byte[] bytes) {
        String str = null;
        try {
            MessageDigest instance = MessageDigest.getInstance(mAlgorithm);
            bytes = instance.digest(bytes);
            str = bytesToHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns the raw digest; an unknown algorithm yields an empty array, not null.
     */
    public byte[] getBytes(byte[] bytes) {
        try {
            MessageDigest instance = MessageDigest.getInstance(mAlgorithm);
            return instance.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private String bytesToHexString(byte[] data) {
        return ByteUtils.toHexString(data, mUppercase, mDelimiter);
    }

    /**
     * Reads the file in 1024-byte chunks, so a large file is never held in memory at once. Returns
     * null if the path is not a regular file or if reading or hashing fails.
     */
    public String getHexString(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream stream = new FileInputStream(file)) {
            MessageDigest instance = MessageDigest.getInstance(mAlgorithm);
            byte[] data = new byte[1024];
            int num;
            while ((num = stream.read(data, 0, data.length)) != -1) {
                instance.update(data, 0, num);
            }
            return bytesToHexString(instance.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The new builder starts from this instance's current settings, and building from it leaves
     * this instance unchanged.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.algorithm(getAlgorithm());
        builder.uppercase(isUppercase());
        builder.delimiter(isDelimiter());
        return builder;
    }

    /**
     * Its defaults match the instance fields: uppercase on, delimiter off, and no algorithm until
     * algorithm() is called.
     */
    public static final class Builder {

        private String mAlgorithm;
        private boolean mUppercase = true;
        private boolean mDelimiter = false;

        private Builder() {
        }

        public Builder algorithm(String algorithm) {
            this.mAlgorithm = algorithm;
            return this;
        }

        public Builder uppercase(boolean uppercase) {
            this.mUppercase = uppercase;
            return this;
        }

        public Builder delimiter(boolean delimiter) {
            this.mDelimiter = delimiter;
            return this;
        }

        public MsgDigestUtils build() {
            return new MsgDigestUtils(this);
        }
    }
}
