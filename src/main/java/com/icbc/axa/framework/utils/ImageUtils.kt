/*
 * Converts between bitmaps, drawables, byte arrays and views, and loads bitmaps from files, paths
 * or streams. The byte conversions compress at quality 100, and the drawable helpers are built on
 * them. The size-limited loaders first run a decode that only reads bounds. They hand the measured
 * size to calculateInSampleSize to pick a power-of-two downscale, then decode again with that
 * factor.
 */
package com.icbc.axa.framework.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.blankj.utilcode.util.CloseUtils
import com.blankj.utilcode.util.StringUtils
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class ImageUtilsKt {
    companion object {

        /**
         * bitmap转byte[]
         */
        fun bitmap2Bytes(bitmap: Bitmap?, format: Bitmap.CompressFormat): ByteArray? {
            // A null bitmap returns null straight away. Quality 100 is the maximum for lossy
            // formats and is ignored for PNG.
            if (bitmap == null) return null
            val baos = ByteArrayOutputStream()
            bitmap.compress(format, 100, baos)
            return baos.toByteArray()
        }

        /**
         * byte[]转bitmap
         */
        fun bytes2Bitmap(bytes: ByteArray): Bitmap? {
            // An empty array returns null without calling the decoder. Otherwise the full array is
            // decoded, and BitmapFactory yields null for data it cannot read.
            return if (bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }

        /**
         * drawable转bitmap
         */
        fun drawable2Bitmap(drawable: Drawable): Bitmap {
            return drawable.toBitmap()
        }

        /**
         * bitmap转drawable
         */
        fun bitmap2Drawable(res: Resources, bitmap: Bitmap): Drawable {
            return BitmapDrawable(res, bitmap)
        }

        /**
         * drawable转byte[]
         */
        fun drawable2Bytes(drawable: Drawable, format: Bitmap.CompressFormat): ByteArray? {
            // Chains drawable2Bitmap and bitmap2Bytes, so the drawable is first rendered to a
            // bitmap at its intrinsic size and then compressed.
            return bitmap2Bytes(drawable2Bitmap(drawable), format)
        }

        /**
         * byte[]转drawable
         */
        fun bytes2Drawable(res: Resources, bytes: ByteArray): Drawable? {
            val bitmap = bytes2Bitmap(bytes)
            return if (bitmap == null) null else bitmap2Drawable(res, bitmap)
        }

        /**
         * view转bitmap
         */
        fun view2Bitmap(view: View): Bitmap {
            val width = view.width
            val height = view.height
            // The bitmap takes the view's current size, so the view must already be laid out. A
            // zero width or height makes createBitmap throw.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val bgDrawable = view.background
            // With no background drawable, the canvas is first filled white, so transparent areas
            // of the view come out white.
            if (bgDrawable != null) {
                bgDrawable.draw(canvas)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            view.draw(canvas)
            return bitmap
        }


        /**
         * 计算采样大小
         *
         * @param options   选项
         * @param maxWidth  最大宽度
         * @param maxHeight 最大高度
         * @return 采样大小
         */
        fun calculateInSampleSize(options: BitmapFactory.Options, maxWidth: Int, maxHeight: Int): Int {
            // A zero for either maximum means no limit, so the method returns 1.
            if (maxWidth == 0 || maxHeight == 0) return 1
            var height = options.outHeight
            var width = options.outWidth
            var inSampleSize = 1
            while (true) {
                // Halves both sides while each half still reaches its maximum. For example, a
                // 4000x3000 image with limits of 1000x1000 halves once to 2000x1500 with factor 2.
                // It then stops, because 1500 shr 1 = 750 is below 1000, and returns 2. If the
                // bounds decode failed, outWidth and outHeight are -1; -1 shr 1 stays -1, so the
                // loop exits at once with 1.
                if (height shr 1 < maxHeight || width shr 1 < maxWidth) {
                    break
                }
                height = height shr 1
                width = width shr 1
                inSampleSize = inSampleSize shl 1
            }
            return inSampleSize
        }

        /**
         * 通过文件获得bitmap
         *
         * @param file 文件
         * @return bitmap
         */
        fun getBitmap(file: File): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                // Only FileNotFoundException is caught, giving null. decodeStream itself returns
                // null for unreadable content.
                val bis = BufferedInputStream(FileInputStream(file))
                bitmap = BitmapFactory.decodeStream(bis)
                CloseUtils.closeIO(bis)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

            return bitmap
        }

        /**
         * 通过文件获得bitmap
         *
         * @param file      文件
         * @param maxWidth  宽度最大值
         * @param maxHeight 高度最大值
         * @return bitmap
         */
        fun getBitmap(file: File, maxWidth: Int, maxHeight: Int): Bitmap? {
            var bis: BufferedInputStream? = null
            try {
                val newOpts = BitmapFactory.Options()
                // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and
                // allocates no pixels.
                newOpts.inJustDecodeBounds = true
                bis = BufferedInputStream(FileInputStream(file))
                BitmapFactory.decodeStream(bis, null, newOpts)
                // the bounds pass has consumed the stream, so open the file again
                CloseUtils.closeIO(bis)
                bis = BufferedInputStream(FileInputStream(file))
                newOpts.inSampleSize = calculateInSampleSize(newOpts, maxWidth, maxHeight)
                newOpts.inJustDecodeBounds = false
                return BitmapFactory.decodeStream(bis, null, newOpts)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } finally {
                // Closes the stream opened second. The first was closed before reopening, and this
                // close also runs after the successful return.
                if (bis != null) CloseUtils.closeIO(bis)
            }
            return null
        }

        /**
         * 通过文件路径获得bitmap
         *
         * @param filePath 文件路径
         * @return bitmap
         */
        fun getBitmap(filePath: String): Bitmap? {
            // StringUtils.isSpace treats null, empty and whitespace-only paths as missing, so they
            // return null before any file access.
            return if (StringUtils.isSpace(filePath)) null else BitmapFactory.decodeFile(filePath)
        }

        /**
         * 通过文件路径获得bitmap
         *
         * @param filePath  文件路径
         * @param maxWidth  宽度最大值
         * @param maxHeight 高度的最大值
         * @return bitmap
         */
        fun getBitmap(filePath: String, maxWidth: Int, maxHeight: Int): Bitmap? {
            if (StringUtils.isSpace(filePath)) return null
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // Uses the same two-pass scheme as the File overload, but decodeFile opens the path
            // itself on each pass.
            BitmapFactory.decodeFile(filePath, options)
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight)
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(filePath, options)
        }

        /**
         * 通过输入流获得bitmap
         *
         * @param inputStream 输入流
         * @return bitmap
         */
        fun getBitmap(inputStream: InputStream): Bitmap? {
            // The stream is neither buffered nor closed here; the caller keeps ownership of it.
            return BitmapFactory.decodeStream(inputStream)
        }
    }
}
