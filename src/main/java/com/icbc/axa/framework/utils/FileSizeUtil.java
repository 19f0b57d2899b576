package com.icbc.axa.framework.utils;

import java.util.Locale;

public class FileSizeUtil {
    /**
     * 转换文件大小
     *
     * @return B/KB/MB/GB
     */
    public static String formatSize(long size) {
        double FILE_SIZE = size;
        String dw = "B";
        if (FILE_SIZE > 1024) {
            FILE_SIZE = FILE_SIZE / 1024;
            dw = "KB";
        }
        if (FILE_SIZE > 1024) {
            FILE_SIZE = FILE_SIZE / 1024;
            dw = "MB";
        }
        if (FILE_SIZE > 1024) {
            FILE_SIZE = FILE_SIZE / 1024;
            dw = "GB";
        }
        return String.format(Locale.getDefault(), "%.2f %s", FILE_SIZE, dw);
    }

}
