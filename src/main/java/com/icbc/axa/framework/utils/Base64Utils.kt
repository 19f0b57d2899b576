/*
 * Converts files, strings and bitmaps to Base64 text, and decodes Base64 back into files or
 * bitmaps, all through Android's Base64 codec. The file and bitmap encoders prepend a
 * data:image/jpg;base64, header and use the DEFAULT flag, which inserts line breaks. The NO_WRAP
 * variants return bare single-line Base64. The decoders also use DEFAULT and pass their input to
 * the codec without removing any header.
 */
package com.icbc.axa.framework.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.JvmStatic

class Base64Utils {
    init {
        throw UnsupportedOperationException("u can't instantiate me...")
    }

    companion object {

        /**
         * 将文件转成base64 字符串
         * @param path文件路径
         * @return
         * @throws IOException
         */
        @Throws(IOException::class)
        @JvmStatic
        fun encodeBase64File(path: String): String {
            // The header always says JPEG, whatever the file holds. The whole file is loaded into
            // one array sized from its length before encoding.
            val file = File(path)
            val inputFile = FileInputStream(file)
            val buffer = ByteArray(file.length().toInt())
            inputFile.read(buffer)
            inputFile.close()
            //返回Base64编码过的字节数组字符串
            return "data:image/jpg;base64," + Base64.encodeToString(buffer, Base64.DEFAULT)
        }

        /**
         * 将文件转成不换行的base64 字符串
         */
        @Throws(IOException::class)
        @JvmStatic
        fun encodeBase64FileNoWARP(path: String): String {
            return Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
        }

        /**
         * 将字符串转成不换行的base64 字符串
         */
        @JvmStatic
        fun encodeBase64String(str: String): String {
            // Kotlin's toByteArray encodes with UTF-8 here, so non-ASCII text becomes multi-byte
            // sequences before Base64 encoding.
            return Base64.encodeToString(str.toByteArray(), Base64.NO_WRAP)
        }

        /**
         * 将base64字符解码保存文件
         * @param base64Code
         * @param targetPath
         * @throws IOException
         */
        @Throws(IOException::class)
        @JvmStatic
        fun decoderBase64File(base64Code: String, targetPath: String) {
            val buffer = Base64.decode(base64Code, Base64.DEFAULT)
            // FileOutputStream creates the target or truncates an existing file, so the decoded
            // bytes replace any earlier content.
            val out = FileOutputStream(targetPath)
            out.write(buffer)
            out.close()
        }

        /**
         * 将bitmap转成base64
         * @param bitmap
         * @return
         */
        @JvmStatic
        fun bitmapToBase64(bitmap: Bitmap): String {
            var result: String = ""
            var baos: ByteArrayOutputStream? = null
            try {
                baos = ByteArrayOutputStream()
                // Quality 100 is the highest JPEG setting. Closing a ByteArrayOutputStream has no
                // effect, so toByteArray still returns the data after close, and the second close
                // in finally does no harm. If an IOException is caught, the method returns the
                // empty string.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                val bitmapBytes = baos.toByteArray()
                result = "data:image/jpg;base64," + Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    if (baos != null) {
                        baos.flush()
                        baos.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            return result
        }

        /**
         * base64转为bitmap
         * @param base64Data
         * @return
         */
        @JvmStatic
        fun base64ToBitmap(base64Data: String): Bitmap {
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    }

}
