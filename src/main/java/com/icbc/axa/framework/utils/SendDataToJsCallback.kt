/*
 * Serves as a JS bridge callback that steps through a list of file URIs. Each time JavaScript
 * answers, it increments the index and calls AppUtils.sendDataToJs with the new index and the same
 * list.
 */
package com.icbc.axa.framework.utils

import android.content.Context
import android.net.Uri
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import kotlin.jvm.internal.Ref

internal class SendDataToJsCallback : CallBackFunction {
    /**
     * The IntRef is one mutable cell shared with whoever passed it in, so each increment is
     * visible there too.
     */
    private val mindex: Ref.IntRef
    private val context: Context
    private val bridgeWebView: BridgeWebView
    private val fileUriList: List<Uri>

    constructor(mindex:Ref.IntRef, context:Context,bridgeWebView:BridgeWebView,fileUriList:List<Uri>){
         this.mindex =mindex
         this.context =context
         this.bridgeWebView =bridgeWebView
         this.fileUriList =fileUriList
    }
    override fun onCallBack(s: String?) {
        mindex.element++
        AppUtils.sendDataToJs(context, bridgeWebView,mindex.element,fileUriList)
    }

}
