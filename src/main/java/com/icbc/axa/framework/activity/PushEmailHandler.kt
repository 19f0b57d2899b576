/*
 * Handles the page's email request in two modes. Empty or very short data sends the cached PDF,
 * found in the external cache's download folder under the activity's pdfFileName, or shows a toast
 * if that file is missing. Longer data is read as JSON, and a non-empty fileURL is downloaded,
 * with PushEmailDownloadCallback opening the email on completion.
 */
package com.icbc.axa.framework.activity

import android.text.TextUtils
import android.widget.Toast
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.mivinia.common_module.utils.MLog
import com.mivinia.common_module.utils.Utils
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * 接收邮件信息，接口共有两种，一种为直接跳转到邮件发送界面，另一种为下载网络文件，然后跳转到邮件发送界面
 */
class PushEmailHandler(internal val activity: MainActivity) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        MLog.e("NativejsbridgeMethodTag","pushEmail_data:$data")
        // Data of five characters or fewer, such as "{}" or "null", counts as no payload.
        if (TextUtils.isEmpty(data) || data!!.length <= 5) {
            val file = File(activity.externalCacheDir.toString() + "/download/" + activity.pdfFileName)
            MLog.e("file", "file exist:" + file.exists())
            if (file.exists()) {
                Utils.sendEmail(activity, "", "", "", file)
            } else {
                Toast.makeText(activity, R.string.pdf_is_not_exist, Toast.LENGTH_SHORT).show()
            }
        } else {
            try {
                val json = JSONObject(data)
                // The raw-text check runs before the parsed value is read; JSON without fileURL,
                // or with an empty one, does nothing and sends no reply.
                if (data.contains("fileURL")) {
                    if (!TextUtils.isEmpty(json.optString("fileURL"))) {
                        Utils.downloadFile(activity, json.optString("fileURL"),
                                PushEmailDownloadCallback(this))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

}
