/*
 * Takes the first file picked through the file selector and checks its size against the activity's
 * PDF limit. If it passes, the file is encoded as a base64 PDF data URI and sent to the activity's
 * chosen-file callback. Every failure path reports a localized error through the same callback and
 * stops. Each reply is posted with runOnUiThread, so run can be called off the UI thread. Every
 * reply needs activity.chooseFileCallBack to be set.
 */
package com.icbc.axa.framework.activity

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.FileSizeUtil
import com.icbc.axa.framework.utils.FileUtils
import com.zlylib.fileselectorlib.bean.EssFile
import org.json.JSONObject
import java.io.File

internal class SendChosenPdfTask(private val activity: MainActivity, private val data: Intent): Runnable {
    override fun run() {
        val selectList = data.getParcelableArrayListExtra<EssFile>("extra_result_selection")
        // Only the first selection is used; an empty list goes to the generic failure at the end.
        if (selectList.size > 0) {

            val essFile = selectList[0]
            val path = essFile.getAbsolutePath()

            // This size logging is diagnostic only and does not feed the check below; for a
            // directory it sums the direct child files and skips subfolders.
            if (essFile.file.isFile()) {
                val fileSize: String = FileSizeUtil.formatSize(essFile.file.length())
                Log.e("fileTAG", String.format("File size: %s", fileSize))
            } else {
                val files: Array<File> = essFile.file.listFiles()
                var size: Long = 0
                for (file in files) {
                    if (file.isDirectory()) {
                    } else {
                        size = size + file.length()
                    }
                }
                val folderSize: String = FileSizeUtil.formatSize(size)
                Log.e("fileTAG", String.format("Folder size: %s", folderSize))
            }

            // The limit check works on the formatted string: a KB size always passes, an MB size
            // is compared numerically with activity.pdfSize, and any other unit leaves flag false
            // and fails as too big.
            var fileSize: String =
                FileSizeUtil.formatSize(essFile.file.length())
            var flag = false
            if (fileSize.contains("KB")) {
                flag = true
            } else if (fileSize.contains("MB")) {

                // Drops the two-character unit suffix and trims, e.g. "12.3MB" parses to 12.3,
                // which passes when pdfSize is 20.
                val sizrStr = fileSize.subSequence(0, fileSize.length - 2).toString()
                val size = sizrStr.trim().toString().toFloat()
                if (size > activity.pdfSize) {
                    flag = false
                } else {
                    Log.e("文件大小", size.toString() + "-----")
                    flag = true
                }
            }
            if (!flag) {
                activity.runOnUiThread {

                    AppUtils.failCallBack(activity.chooseFileCallBack!!,activity.getString(R.string.choose_file_big_fail))

                }
                return
            }

            //file 转换base64
            val base64 = FileUtils.fileToBase64(essFile.file)
            // An empty encoding is treated as a read failure.
            if (TextUtils.isEmpty(base64)) {
                activity.runOnUiThread {
                    AppUtils.failCallBack(activity.chooseFileCallBack!!,activity.getString(R.string.choose_file_fail))
                }
                return

            }

            // The extension is the text after the last dot and is matched case-sensitively, so
            // only a lowercase "pdf" is accepted; a path with no dot yields the whole path.
            val fileType = path.substring(path.lastIndexOf(".") + 1)
            var type: String? = null
            when (fileType) {


                "pdf" -> {
                    type = "data:application/pdf;base64,$base64"
                }
                else -> {
                    //          不支持的格式
                    activity.runOnUiThread {
                        AppUtils.failCallBack(activity.chooseFileCallBack!!,activity.getString(R.string.choose_file_not_support))
                    }
                    return
                }
            }

            if (TextUtils.isEmpty(type)) {
                activity.runOnUiThread {

                    AppUtils.failCallBack(activity.chooseFileCallBack!!,activity.getString(R.string.choose_file_fail))
                }
                return
            }

            // The reply carries the file name and the full data URI under "base64".
            val jsonObject = JSONObject()
            jsonObject.put("fileName",essFile.file.name)
            jsonObject.put("base64",type)

            activity.runOnUiThread {
                AppUtils.successCallBack(activity.chooseFileCallBack!!,jsonObject,"");
            }

        } else {
            // No selection reports the generic choose-file failure.
            activity.runOnUiThread {

                AppUtils.failCallBack(activity.chooseFileCallBack!!,activity.getString(R.string.choose_file_fail))
            }
        }

    }

}
