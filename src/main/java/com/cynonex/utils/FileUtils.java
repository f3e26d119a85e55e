/*
 * Deletes a file or a whole directory tree depth-first, removing children before their directory.
 * Failures to list or delete are not reported.
 */
package com.cynonex.utils;

import java.io.File;

public class FileUtils {

    public static void deleteAll(File file) {
        if (file.isDirectory()) {
            File[] files = null;
            try {
                files = file.listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (files != null) {
                for (File child : files) {
                    deleteAll(child);
                }
            }
        } else {
            file.delete();
        }
        file.delete();
    }
}
