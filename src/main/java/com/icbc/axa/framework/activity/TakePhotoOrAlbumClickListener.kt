/*
 * Handles the choice made in the take-photo-or-album dialog. Item 0 opens the camera with the
 * option string currently held in the shared AtomicReference. Item 1 requests storage and camera
 * permissions together. It opens the custom album only if all of them are granted; otherwise it
 * reports a failure to the JavaScript callback. Every click, whatever its index, is then sent to
 * analytics.
 */
package com.icbc.axa.framework.activity

import android.Manifest
import android.content.DialogInterface

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.Constants
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.concurrent.atomic.AtomicReference

/**
 * 选择拍照还是从相册中选择
 *
 */
class TakePhotoOrAlbumClickListener(val activity : BaseActivity
                                  , val optionStr: AtomicReference<String?>
                                  , val maxCount : Int
                                  , val function : CallBackFunction?) : DialogInterface.OnClickListener  {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 ->{
                // optionStr must hold a value by the time item 0 is tapped, or the !! throws.
                // get() reads the latest value set by whoever shares the reference.
                activity.openCamera(false, optionStr.get()!!)

            }

            1 ->{
                // requestEachCombined emits one combined result, which is granted only when all
                // three permissions are granted.
                RxPermissions(activity)
                        .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE
                                , Manifest.permission.CAMERA
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { permission ->
                            if (permission.granted) {
                                activity.choosePicsFromCusAlbum(maxCount = maxCount
                                        , requestCode = Constants.RAW_FILECHOOSER_REQUESTCODE)
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                function?.run {
                                    var failMsg: String = activity.getString(R.string.no_album_permission)
                                    AppUtils.failCallBack(this, failMsg)
                                }
                            } else {
                                function?.run {
                                    var failMsg: String = activity.getString(R.string.no_write_permission_for_setings)
                                    AppUtils.failCallBack(this, failMsg)
                                }
                            }
                        }
            }
            else->{//do nothing
            }
        }
        //神策 对话框点击埋点
        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
    }
}
