/*
 * Handles the result of the camera and storage permission request that FaceRecognitionHandler
 * starts. When permission is granted it starts the face liveness check; when it is denied it shows
 * a toast and sends a failure to the web page through the bridge callback.
 */
package com.icbc.axa.framework.activity

import android.widget.Toast
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.Constants
import com.icbc.bas.face.acitivity.BASFaceActivity
import com.icbc.bas.face.main.BASFaceConfig
import com.icbc.bas.face.utils.BASFaceHelper
import io.reactivex.functions.Consumer

class CameraPermissionConsumer(private val handler: FaceRecognitionHandler, private val function: CallBackFunction) : Consumer<Boolean> {
    override fun accept(granted: Boolean?) {
        if (granted!!) {
            // The page callback is stored on the activity before the check starts, so the activity
            // holds it while the liveness check runs.
            handler.activity.cameraCallBack = function
            BASFaceHelper.getInstance().startLiveCheckService(handler.activity,
                    BASFaceActivity::class.java,
                    BASFaceConfig("{\"motionCount\":4, \"motionWeight\":[1, 1, 1,1], \"motionTimeout\":15, \"isRecording\":0, \"tipsEnable\":1, \"soundEnable\":1}"),
                    Constants.BASFACECODE, com.icbc.axa.framework.activity.FaceLiveCheckCallback)

        } else {
            Toast.makeText(handler.activity, R.string.no_album_permission, Toast.LENGTH_SHORT).show()
            AppUtils.failCallBack(function, handler.activity.getString(R.string.no_album_permission))
        }
    }

}
