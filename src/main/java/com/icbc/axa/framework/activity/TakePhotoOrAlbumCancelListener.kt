/*
 * Reports a failure to the JavaScript callback when the photo-source dialog is cancelled, for
 * example by Back or an outside tap. A null callback is skipped.
 */
package com.icbc.axa.framework.activity

import android.content.DialogInterface

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.utils.AppUtils

/**
 * 监听-图库选择弹出窗口自动取消
 *
 */
class TakePhotoOrAlbumCancelListener(private val function: CallBackFunction?) : DialogInterface.OnCancelListener  {
    override fun onCancel(dialog: DialogInterface?) {
        function?.run {
            AppUtils.failCallBack(this, "按钮返回")
        }

    }


}
