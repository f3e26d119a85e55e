package com.cynonex.utils;

import java.io.Closeable;

public class CloseableUtils {

    /**
     * Closes each in turn; nulls are skipped and an error closing one doesn't stop the others.
     */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
