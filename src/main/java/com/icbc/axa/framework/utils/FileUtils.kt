package com.icbc.axa.framework.utils

import android.util.Base64
import java.io.File
import java.io.IOException

class FileUtils {
    companion object {

        /**
         * 文件转成base64字符串（不换行），失败返回null
         * @param file 文件
         */
        @JvmStatic
        fun fileToBase64(file: File?): String? {
            if (file == null || !file.isFile) {
                return null
            }
            return try {
                Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * 列出目录下的文件（不递归），目录不存在时返回空列表
         * @param dir 目录
         */
        @JvmStatic
        fun listFilesInDir(dir: File?): List<File> {
            return com.blankj.utilcode.util.FileUtils.listFilesInDir(dir)
        }
    }
}
