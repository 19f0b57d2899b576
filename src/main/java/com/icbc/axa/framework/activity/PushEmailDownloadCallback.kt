/*
 * Receives the outcome of the download started by PushEmailHandler. On success it passes the
 * downloaded file to Utils.sendEmail with three empty strings; on failure it logs the message and
 * shows it as a short toast.
 */
package com.icbc.axa.framework.activity

import com.mivinia.common_module.filedownloader.DownloadCallback
import com.mivinia.common_module.utils.MLog
import com.mivinia.common_module.utils.ToastUtils
import com.mivinia.common_module.utils.Utils
import java.io.File

class PushEmailDownloadCallback(private val handler: PushEmailHandler) : DownloadCallback {
    override fun onSuccess(msg: String, filePath: String) {
        MLog.e("downloadfile","onSuccess:$filePath")
        Utils.sendEmail(handler.activity, "", "", "", File(filePath))
    }

    override fun onFail(msg: String) {
        MLog.e("downloadfile","onFail:$msg")
        ToastUtils.showShortToast(handler.activity,msg)
    }
}
