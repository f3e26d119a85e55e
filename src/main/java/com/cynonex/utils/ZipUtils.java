/*
 * Zips one file or a whole directory tree into a single archive and reports the outcome through a
 * caller-supplied Handler. compress opens the output and passes the source to compressByType.
 * compressByType sends plain files to compressFile and directories to compressDir, which recurses
 * back through compressByType for each child. Each directory level adds to the entry-name prefix,
 * so the archive mirrors the tree under the source's own name. The caller learns the result only
 * from messages: MSG_FAIL with a code in obj, or MSG_SUCCESS.
 */
package com.cynonex.utils;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZipUtils.class);

    /**
     * These codes travel in msg.obj of a MSG_FAIL message. CODE_FILE_NOT_EXIST means srcFile is
     * absent, and CODE_UNKNOWN covers any exception caught in compress.
     */
    public static final int CODE_UNKNOWN = 0;
    public static final int CODE_FILE_NOT_EXIST = 1;

    public static final int MSG_FAIL = 1;
    public static final int MSG_SUCCESS = 2;

    /**
     * The context only decides whether the exception and success results are posted; the
     * missing-source message is sent without that check.
     */
    public static void compress(final Context context, final Handler handler, final File srcFile, final File zipFile)
    {
        if(!srcFile.exists()){
            LOGGER.warn("src file not exist: {}", srcFile);
            handler.obtainMessage(MSG_FAIL, CODE_FILE_NOT_EXIST).sendToTarget();
            return;
        }

        LOGGER.warn("src file: {}, zip file: {}", srcFile, zipFile);
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        try{
            fileOutputStream = new FileOutputStream(zipFile);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            // An empty baseDir makes the source the top-level entry. For example, a directory logs
            // holding a.txt yields entries logs/ and logs/a.txt, while a lone file a.txt yields
            // a.txt.
            compressByType(handler, srcFile,zipOutputStream,"");

        } catch (Exception e) {
            // The helpers catch their own per-entry errors, so this path mostly sees failures such
            // as being unable to create zipFile.
            e.printStackTrace();
            LOGGER.error("log: " + srcFile, e);
            if(ActivityUtils.isNotDestroyed(context))
                handler.obtainMessage(MSG_FAIL, CODE_UNKNOWN).sendToTarget();
            return;
        }
        finally {
            // Closing the ZipOutputStream writes the archive's central directory, so this must
            // finish before success is reported below.
            CloseableUtils.close(zipOutputStream, fileOutputStream);
        }

        if(ActivityUtils.isNotDestroyed(context))
            handler.obtainMessage(MSG_SUCCESS).sendToTarget();
    }

    private static void compressByType(Handler handler, File file, ZipOutputStream zipOutputStream, String baseDir) {
        if (file.isFile()) {
            compressFile(handler, file, zipOutputStream, baseDir);
        } else if(file.isDirectory()){
            compressDir(handler, file, zipOutputStream, baseDir);
        }
    }

    private static void compressFile(Handler handler, File file, ZipOutputStream zipOutputStream, String baseDir) {
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ZipEntry zipEntry = null;
        try {
            fileInputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            zipEntry = new ZipEntry(baseDir + file.getName());
            zipOutputStream.putNextEntry(zipEntry);

            int count;
            byte[] data = new byte[2048];
            // Copies in chunks of up to 2048 bytes; a 5000-byte file is typically written as 2048,
            // 2048 and 904.
            while((count = bufferedInputStream.read(data))!=-1){
                zipOutputStream.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("file: " + file, e);
        }
        finally {
            CloseableUtils.close(bufferedInputStream, fileInputStream);
        }
    }

    private static void compressDir(Handler handler, File dir, ZipOutputStream zipOutputStream, final String baseDir) {
        File[] files = null;
        try {
            files = dir.listFiles();
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("list dir: " + dir, e);
        }
        // listFiles returns null on an I/O error, and then the directory gets no entry at all. An
        // empty directory still gets its own entry.
        if(files == null) return;
        try {
            zipOutputStream.putNextEntry(new ZipEntry(baseDir + dir.getName() + File.separator));
        } catch (IOException e) {
            e.printStackTrace();
            LOGGER.error("entry dir: " + dir, e);
        }
        for(File file: files){
            compressByType(handler, file, zipOutputStream, baseDir + dir.getName() + File.separator);
        }
    }

}
