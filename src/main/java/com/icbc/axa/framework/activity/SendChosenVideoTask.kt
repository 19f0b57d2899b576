/*
 * Takes the first path returned by the Matisse picker and base64-encodes that file. For mp4, mov
 * or webm it answers the activity's chosen-file callback with a video data URI. Empty selections,
 * empty paths, failed encoding and other extensions each report a localized failure instead. Every
 * reply is posted with runOnUiThread and needs activity.chooseFileCallBack to be set.
 */
package com.icbc.axa.framework.activity

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.FileUtils
import com.zhihu.matisse.Matisse
import org.json.JSONObject
import java.io.File

internal class SendChosenVideoTask(private val activity: MainActivity,private val data: Intent): Runnable {
    override fun run() {
        val mSelected: List<String>? = Matisse.obtainPathResult(data)
        if (mSelected != null && mSelected.size > 0) {

            val path = mSelected[0]
            Log.d("选择视频", "onActivityResult: $path")
            if (!TextUtils.isEmpty(path)) {
                // Extension matching is case-sensitive; a path without a dot makes the whole path
                // the extension and falls to the unsupported case.
                val fileType = path.substring(path.lastIndexOf(".") + 1)
                // The whole file is encoded before the type is checked, so unsupported files are
                // still read in full.
                val base64 = FileUtils.fileToBase64(File(path))
                if (TextUtils.isEmpty(base64)) {
                    activity.runOnUiThread {
                        AppUtils.failCallBack(activity.chooseFileCallBack!!,activity.getString(R.string.choose_file_fail))
                    }

                    return
                }

                var type: String? = null
                when (fileType) {

                    "mp4" -> {
                        type = "data:video/mp4;base64,$base64"

                    }
                    "mov" -> {
                        type = "data:video/quicktime;base64,$base64"

                    }

                    "webm" -> {
                        type = "data:video/webm;base64,$base64"

                    }
                    else -> {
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
                } else {

                    // The reply JSON holds the file name and the complete data URI under "base64".
                    val jsonObject = JSONObject()
                    jsonObject.put("fileName", File(path).getName())
                    jsonObject.put("base64",type)
                    activity.runOnUiThread{
                        AppUtils.successCallBack(activity.chooseFileCallBack!!,jsonObject,"")
                    }

                }
            } else {
                activity.runOnUiThread {
                    AppUtils.failCallBack(activity.chooseFileCallBack!!,activity.getString(R.string.choose_file_fail))
                }
            }
        } else {
            // A null or empty picker result reports the generic failure.
            activity.runOnUiThread {
                AppUtils.failCallBack(activity.chooseFileCallBack!!,activity.getString(R.string.choose_file_fail))
            }

        }

    }

}
