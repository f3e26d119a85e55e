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
                for (File file1 : files) {
                    deleteAll(file1);
                }
            }
        } else {
            file.delete();
        }
        file.delete();
    }
}
