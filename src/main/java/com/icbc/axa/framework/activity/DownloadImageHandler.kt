/*
 * Bridge entry point for saving a picture to the album: it parses the page's JSON and requests
 * write-storage permission, leaving the save itself to DownloadImagePermissionConsumer.
 */
package com.icbc.axa.framework.activity

import android.Manifest
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.tbruyelle.rxpermissions2.RxPermissions
import com.mivinia.common_module.utils.MLog
import org.json.JSONException
import org.json.JSONObject

//保存图片到相册
class DownloadImageHandler(internal val activity: MainActivity) : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction?) {
        MLog.e("NativejsbridgeMethodTag","downloadImage_data:$data")
        try {
            val option = JSONObject(data)
            // requestEach emits a Permission object rather than a Boolean, so the consumer can
            // tell a plain denial from one with "don't ask again"; malformed JSON stops before
            // this, with no callback.
            RxPermissions(activity)
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(DownloadImagePermissionConsumer(this,option,function!!))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
