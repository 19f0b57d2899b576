/*
 * Thin wrappers over the utilcode library: one reads a whole file and Base64-encodes its bytes,
 * the other lists a directory's direct entries.
 */
package com.icbc.axa.framework.utils

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import java.io.File

class FileUtils {
    companion object {

        /**
         * 文件转成base64字符串（不换行），失败返回""
         * @param file 文件
         */
        @JvmStatic
        fun fileToBase64(file: File?): String {
            // The whole file is read into memory before it is encoded.
            return EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByStream(file))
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
