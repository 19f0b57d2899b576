/*
 * Turns a byte count into a two-decimal string with a B, KB, MB or GB unit, dividing by 1024 up to
 * three times.
 */
package com.icbc.axa.framework.utils;

import java.util.Locale;

public class FileSizeUtil {
    /**
     * 转换文件大小
     *
     * @return B/KB/MB/GB
     */
    public static String formatSize(long size) {
        double fileSize = size;
        String dw = "B";
        // The test is strictly greater-than, so exactly 1024 stays "1024.00 B", while 1536 becomes
        // 1.5 and prints "1.50 KB".
        if (fileSize > 1024) {
            fileSize = fileSize / 1024;
            dw = "KB";
        }
        if (fileSize > 1024) {
            fileSize = fileSize / 1024;
            dw = "MB";
        }
        if (fileSize > 1024) {
            fileSize = fileSize / 1024;
            dw = "GB";
        }
        // Sizes above the GB range keep the GB unit with a larger number, and the default locale
        // picks the decimal mark.
        return String.format(Locale.getDefault(), "%.2f %s", fileSize, dw);
    }

}
