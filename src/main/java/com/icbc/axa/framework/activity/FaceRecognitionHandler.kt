/*
 * Bridge entry for live face recognition. It logs the call and requests storage and camera
 * permissions, then passes the combined result to CameraPermissionConsumer. That consumer gets
 * this handler, for its activity, and the page callback it must answer.
 */
package com.icbc.axa.framework.activity

import android.Manifest
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.tbruyelle.rxpermissions2.RxPermissions
import com.mivinia.common_module.utils.MLog
import org.json.JSONException

/*活体检测*/
class FaceRecognitionHandler(val activity: MainActivity) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction) {
        MLog.e("NativejsbridgeMethodTag","liveFaceRecognition:")
        try {
            RxPermissions(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe ( CameraPermissionConsumer(this, function) )
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
