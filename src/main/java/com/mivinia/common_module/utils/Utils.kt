package com.mivinia.common_module.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.TypedValue
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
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
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
        }

        /**
         * 获取版本名称
         */
        @JvmStatic
        fun getVersionName(context: Context): String {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionName ?: ""
        }

        /**
         * 是否安装了微信
         */
        @JvmStatic
        fun isWxInstall(context: Context): Boolean {
            return try {
                context.packageManager.getPackageInfo("com.tencent.mm", 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * 从相册选择图片
         */
        @JvmStatic
        fun selectImg(activity: Activity, maxCount: Int, requestCode: Int) {
            Matisse.from(activity).choose(MimeType.ofImage()).countable(true).maxSelectable(maxCount).imageEngine(CustomGlideEngine()).forResult(requestCode)
        }

        /**
         * 发送带附件的邮件
         */
        @JvmStatic
        fun sendEmail(context: Context, subject: String, text: String, address: String, file: File) {
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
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
            var size = getFolderSize(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                size += getFolderSize(context.externalCacheDir)
            }
            return size
        }

        /**
         * 清除缓存
         */
        @JvmStatic
        fun clearAllCache(context: Context) {
            deleteChildren(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                deleteChildren(context.externalCacheDir)
            }
        }

        @JvmStatic
        fun dp2px(context: Context, dpValue: Float): Float {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics)
        }

        private fun getFolderSize(dir: File?): Long {
            if (dir == null) {
                return 0
            }
            return dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
        }

        private fun deleteChildren(dir: File?) {
            dir?.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}
