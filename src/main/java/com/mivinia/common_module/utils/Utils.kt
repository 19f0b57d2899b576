/*
 * Static helpers, exposed to Java through @JvmStatic, for app info, picking images, mailing a
 * file, downloading, cache size and cleanup, and dp conversion. Most are single calls into
 * AppUtils, CleanUtils, Matisse or DownloadFileUtil, and none keep state between calls. Cache size
 * is summed by a private file walk over the same two dirs that CleanUtils clears.
 */
package com.mivinia.common_module.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.TypedValue
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CleanUtils
import com.mivinia.common_module.R
import com.mivinia.common_module.extra.CustomGlideEngine
import com.mivinia.common_module.filedownloader.DownloadCallback
import com.mivinia.common_module.filedownloader.DownloadFileUtil
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import java.io.File

/**
 * 描述: 公共工具类
 */
class Utils {
    companion object {

        /**
         * 获取版本号
         */
        @JvmStatic
        fun getVersionCode(context: Context): Int {
            return AppUtils.getAppVersionCode()
        }

        /**
         * 获取版本名称
         */
        @JvmStatic
        fun getVersionName(context: Context): String {
            return AppUtils.getAppVersionName()
        }

        /**
         * 是否安装了微信
         */
        @JvmStatic
        fun isWxInstall(context: Context): Boolean {
            return AppUtils.isAppInstalled("com.tencent.mm")
        }

        /**
         * 从相册选择图片
         */
        @JvmStatic
        fun selectImg(activity: Activity, maxCount: Int, requestCode: Int) {
            // Opens Matisse for images only, allowing up to maxCount picks. The result comes back
            // to the activity's onActivityResult under requestCode.
            Matisse.from(activity).choose(MimeType.ofImage()).countable(true).maxSelectable(maxCount).imageEngine(CustomGlideEngine()).forResult(requestCode)
        }

        /**
         * 发送带附件的邮件
         */
        @JvmStatic
        fun sendEmail(context: Context, subject: String, text: String, address: String, file: File) {
            // The authority is the package name plus ".fileprovider", so the manifest must declare
            // a FileProvider with exactly that authority whose paths cover file. Otherwise
            // getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the chosen mail app read the content uri placed in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.common_base_send_email)))
        }

        /**
         * 下载文件
         */
        @JvmStatic
        fun downloadFile(activity: Activity, url: String, callback: DownloadCallback) {
            DownloadFileUtil(activity, url, callback).download()
        }

        /**
         * 缓存大小（字节）
         */
        @JvmStatic
        fun getTotalCacheSizeByInt(context: Context): Long {
            // Sums the bytes of files in the internal and external cache dirs, where a null
            // externalCacheDir counts as 0. For example, 3 MB inside and 1 MB outside give
            // 4194304.
            return getFolderSize(context.cacheDir) + getFolderSize(context.externalCacheDir)
        }

        /**
         * 清除缓存
         */
        @JvmStatic
        fun clearAllCache(context: Context) {
            CleanUtils.cleanInternalCache()
            CleanUtils.cleanExternalCache()
        }

        @JvmStatic
        fun dp2px(context: Context, dpValue: Float): Float {
            // Multiplies by screen density, so 16 dp at density 2.0 gives 32.0, with no rounding.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics)
        }

        private fun getFolderSize(dir: File?): Long {
            if (dir == null) {
                return 0
            }
            // walkTopDown visits dir and every subfolder, and only regular files add their length.
            // A dir that does not exist is not a file, so it adds 0.
            return dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
        }
    }
}
