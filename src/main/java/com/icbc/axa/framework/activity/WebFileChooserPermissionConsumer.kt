/*
 * Routes the result of a permission request made for a web page's file chooser. If permission is
 * granted, it shows a two-item dialog: take a picture through TakePictureActivity, or pick one
 * picture from the album. Each option starts an activity for a result with its own request code,
 * so the two results can be told apart. If permission is denied, or the dialog is cancelled, it
 * passes null to filePathCallback.
 */
package com.icbc.axa.framework.activity

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback

import androidx.appcompat.app.AlertDialog

import cc.ibooker.zcameralib.TakePictureActivity

import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.Constants
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import io.reactivex.functions.Consumer

/**
 * 照片获取同意与否
 *
 */
class WebFileChooserPermissionConsumer(val activity : BaseActivity
                           , val filePathCallback : ValueCallback<Array<Uri>>) : Consumer<Boolean> {

    override fun accept(permission: Boolean) {
        if (permission) {
            var alertDialog = AlertDialog.Builder(activity)
            var items = arrayOf(
                    activity.getString(R.string.take_photo)
                    , activity.getString(R.string.choose_from_album)
            )

            alertDialog.setItems(items) { dialog, which ->
                when (which) {
                    0 ->{
                        try {
                            var intent = Intent(activity, TakePictureActivity::class.java)
                            // Exceptions are swallowed, so a failed start just closes the dialog
                            // and does not call filePathCallback.
                            activity.startActivityForResult(intent, Constants.OPEN_CAMERA_TAKE_CUSPHOTOSYS)
                        } catch (e : Exception) {
                        }

                    }

                    1 ->{
                        try {
                            // The 1 caps the album selection at a single picture.
                            activity.choosePicsFromCusAlbum(1, Constants.RAW_FILECHOOSER_REQUESTCODESYS)
                        } catch (e : Exception) {
                        }

                    }
                    else->{//do nothing
                    }
                }
                //神策 对话框点击埋点
                SensorsDataAutoTrackHelper.trackDialog(dialog, which)
            }
            // 关闭弹窗时无需处理
            alertDialog.setOnDismissListener { }
            // 取消选择时回传空结果
            alertDialog.setOnCancelListener { filePathCallback.onReceiveValue(null) }
            // Being cancelable lets Back or an outside tap fire the cancel listener above, which
            // answers the page with null.
            alertDialog.setCancelable(true)
            alertDialog.show()
        } else {
            // A null value tells the WebView the chooser ended with no file selected.
            filePathCallback.onReceiveValue(null)
        }
    }
}
