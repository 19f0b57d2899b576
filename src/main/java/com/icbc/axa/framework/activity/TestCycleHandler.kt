/*
 * JS-bridge handler that logs the payload an H5 page sends and passes that same string, null
 * included, to AppUtils.successCallBack under the name testCycle.
 */
package com.icbc.axa.framework.activity

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.utils.AppUtils
import com.mivinia.common_module.utils.MLog

//测试方法：原样返回H5传入的数据
internal object TestCycleHandler : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction) {
        MLog.e("NativejsbridgeMethodTag", "testCycle:" + data)
        AppUtils.successCallBack(function, data, "testCycle")
    }
}
