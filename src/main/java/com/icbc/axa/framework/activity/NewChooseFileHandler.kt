/*
 * Bridge entry point for choosing a file: it requests read and write storage permission together.
 * It passes the page's raw options and callback to ChooseFilePermissionConsumer, which receives
 * one Boolean that is true only if both permissions were granted.
 */
package com.icbc.axa.framework.activity

import android.Manifest
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.tbruyelle.rxpermissions2.RxPermissions
import com.mivinia.common_module.utils.MLog

//选择文件
class NewChooseFileHandler(internal val activity: MainActivity) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        MLog.e("NativejsbridgeMethodTag","newChooseFile:$data")
        RxPermissions(activity)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(ChooseFilePermissionConsumer(this,data,function!!))
    }

}
