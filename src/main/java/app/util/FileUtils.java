/*
 * File-system helpers: clear a directory's files, delete one file, create one directory or a
 * nested chain, and save a bitmap as a JPEG in the app cache path. The boolean results of delete
 * and mkdir are ignored, so these helpers give no sign of failure. saveBitmap is the exception: it
 * returns "" when writing fails.
 */
package app.util;

import android.graphics.Bitmap;

import app.state.AppConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static void clearDirectory(final String path) {
        deleteRecursively(new File(path));
    }
    
    // deletes the files in the directory and its subdirectories; the directories themselves stay
    public static void deleteRecursively(final File fileOrDirectory) {
        if(fileOrDirectory!=null && fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if(child.isFile()) child.delete();
                else if(child.isDirectory()) {deleteRecursively(child);}
            }
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if(file.exists())
            file.delete();
    }

    /**
     * 创建目录
     */
    public static void createDirectory(String path) {
        File file = new File(path);
        if(!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * 遍历创建目录
     */
    public static void createDirectories(String dirPath) {
        // Rebuilds the path one segment at a time from the root. "/sdcard/app/img" splits into "",
        // "sdcard", "app", "img", which tries "/", then "//sdcard" (java.io.File reduces the
        // doubled slash), then each deeper level. A relative path such as "a/b" is treated as
        // starting at the root.
        String[] dirPaths = dirPath.split("\\/");
        String tempPath = "";
        for(int i=0;i<dirPaths.length;i++) {
            tempPath = tempPath+"/"+dirPaths[i];
            File file = new File(tempPath);
            if(!file.exists()) {
                file.mkdir();
            }
        }
    }

    /**
     * The file name comes from the current millisecond, so two saves in the same millisecond write
     * to the same file. JPEG quality is 100.
     */
    public static String saveBitmap(Bitmap bitmap) {
        long timestamp = System.currentTimeMillis();
        String filename = AppConfig.cachePath + File.separator + "picture_" + timestamp + ".jpg";
        try {
            FileOutputStream fout = new FileOutputStream(filename);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws; the
                // IOException is then caught below and "" is returned.
                bos.close();
            }
            return filename;
        }catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
