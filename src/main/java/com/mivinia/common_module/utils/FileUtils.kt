/*
 * Writes a bitmap as a PNG into the shared image collection through MediaStore and reports whether
 * the whole write succeeded.
 */
package com.mivinia.common_module.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

/**
 * 描述: 文件相关的工具类
 */
class FileUtils {
    companion object {

        /**
         * 保存图片到相册
         *
         * @return 是否保存成功
         */
        @JvmStatic
        fun addPictureToAlbum(context: Context, bitmap: Bitmap): Boolean {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".png")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH exists only from Android 10 (Q), so older versions insert the row
                // without it.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            return try {
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
                val outputStream = resolver.openOutputStream(uri) ?: return false
                // The result is compress's own boolean, and PNG is lossless, so the quality of 100
                // is ignored. use closes the stream even when compress throws.
                outputStream.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } catch (e: Exception) {
                // Any exception from the resolver or the stream is printed and gives false, so
                // callers only ever see the boolean.
                e.printStackTrace()
                false
            }
        }
    }
}
