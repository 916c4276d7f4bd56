/*
 * Finds the fixed camera file for the portrait in the app's external cache folder, and measures a
 * file or a whole folder. Folders are summed recursively, and the total is rounded to two decimals
 * in bytes or KB.
 */
package com.velvovex.hirecar.utils;

import com.velvovex.hirecar.LeCarShareApplication;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 大小单位：字节
     */
    public static final int SIZETYPE_B = 1;
    /**
     * 大小单位：KB
     */
    public static final int SIZETYPE_KB = 2;

    private static final String DEFAULT_FILE_NAME = "portrait.jpg";

    /**
     * 拍照头像用的文件，每次都是缓存目录下的同一个文件
     */
    public static File getDefaultFile() {
        return new File(LeCarShareApplication.getInstance().getExternalCacheDir(), DEFAULT_FILE_NAME);
    }

    /**
     * 文件或文件夹（含所有子文件）的大小，按sizeType换算，保留两位小数
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long size = file.isDirectory() ? getFilesSize(file) : file.length();
        double value = size;
        // Any sizeType other than SIZETYPE_KB, SIZETYPE_B included, leaves the value in bytes.
        if (sizeType == SIZETYPE_KB) {
            value = size / 1024.0;
        }
        // Multiplying by 100, rounding and dividing keeps two decimals: 1000 bytes as KB is
        // 0.9765625, Math.round(97.65625) is 98, giving 0.98.
        return Math.round(value * 100) / 100.0;
    }

    private static long getFilesSize(File dir) {
        long size = 0;
        // listFiles gives null for a folder that can't be read, which then counts as zero bytes.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFilesSize(f) : f.length();
            }
        }
        return size;
    }
}
