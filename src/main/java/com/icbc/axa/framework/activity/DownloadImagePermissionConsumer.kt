/*
 * Receives the write-storage permission result for the image-save bridge call and answers the page
 * in every branch. On grant it decodes the imgBase64 string into a bitmap and adds it to the
 * album, reporting success or failure. On denial it returns one of two permission messages,
 * depending on whether the prompt can still be shown.
 */
package com.icbc.axa.framework.activity

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.tbruyelle.rxpermissions2.Permission
import com.icbc.axa.framework.utils.Base64Utils
import com.mivinia.common_module.utils.FileUtils
import io.reactivex.functions.Consumer
import org.json.JSONObject

class DownloadImagePermissionConsumer (private val handler: DownloadImageHandler,
                                       private val option: JSONObject,private val function: CallBackFunction) : Consumer<Permission> {
    override fun accept(permission: Permission) {
        // 用户已经同意该权限
        if (permission.granted) {
            // Any exception from a missing key, bad Base64 or the save itself becomes false, so
            // the page gets the failure message instead of no reply.
            val flag = try {
                FileUtils.addPictureToAlbum(handler.activity, Base64Utils.base64ToBitmap(option.getString("imgBase64")))
            } catch (e: Exception) { //缺少或无法解析图片时按保存失败回调
                false
            }
            if(flag){
                AppUtils.successCallBack(function,"","图片保存成功！")
            }else{
                AppUtils.failCallBack(function,"图片保存失败！请重试")
            }
            // 用户拒绝了该权限，并且没有选中『不再询问』
        } else if (permission.shouldShowRequestPermissionRationale) {
            AppUtils.failCallBack(function,handler.activity.getString(R.string.no_write_permission))
            // 用户拒绝了该权限，并且选中『不再询问』
        } else {
            // Reached when the request was denied and the system will not show the prompt again,
            // so a separate message resource is returned.
            AppUtils.failCallBack(function,handler.activity.getString(R.string.no_write_permission_for_setings))
        }
    }
}
