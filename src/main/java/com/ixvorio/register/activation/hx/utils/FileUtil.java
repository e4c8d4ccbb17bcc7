package com.ixvorio.register.activation.hx.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    private final File file;

    /**
     * @param dirName  the folder under the external storage, e.g. "hx/register/image"
     * @param fileName the file's name, e.g. "x.jpg"
     */
    public FileUtil(String dirName, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, fileName);
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    /**
     * @return true when the external storage is mounted and writable
     */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the file at path if it is a file.
     */
    public static void deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File f = new File(path);
        if (f.isFile()) {
            f.delete();
        }
    }

    /**
     * Deletes what is at path: a file, or a folder with everything in it.
     */
    public static void deleteDirectory(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        f.delete();
    }
}
