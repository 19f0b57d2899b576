/*
 * Bridge handler that lets the web page pick one file. It asks for storage read and write
 * permission, then opens a video picker or a PDF picker for a single item, depending on the string
 * the page sends. The page callback is stored on the activity before either picker starts, and
 * each picker launches with its own request code. A denied permission is reported at once through
 * the failure callback.
 */
package com.icbc.axa.framework.activity

import android.Manifest
import android.content.pm.ActivityInfo
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.Constants
import com.tbruyelle.rxpermissions2.RxPermissions
import com.mivinia.common_module.extra.CustomGlideEngine
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zlylib.fileselectorlib.FileSelector

class ChooseFileHandler(private val view: BridgeWebView, private val activity: MainActivity) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction) {
        // RxPermissions emits one Boolean for the whole request, and it is true only when both
        // permissions are granted.
        RxPermissions(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
            if (granted!!) {
                // Any other value, null included, opens nothing and never calls the callback.
                when (data) {
                    "video" -> {
                        activity.chooseFileCallBack = function
                        Matisse.from(activity).choose(MimeType.of(MimeType.MP4, MimeType.WEBM, MimeType.QUICKTIME))
                                .countable(true)
                                .maxSelectable(1)
                                .showSingleMediaType(true)
                                .gridExpectedSize(view.resources
                                        .getDimensionPixelSize(R.dimen.grid_expected_size))
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                .imageEngine(CustomGlideEngine())
                                .forResult(Constants.CHOOSE_VIDEO_CODE)
                    }
                    "pdf" -> {
                        activity.chooseFileCallBack = function
                        FileSelector.from(activity).setMaxCount(1)
                                .setFileTypes("pdf").requestCode(Constants.CHOOSE_FILE_CODE)
                                .start()
                    }

                }
            } else {
                AppUtils.failCallBack(function, activity.getString(R.string.no_write_permission))
            }
        }
    }
}
