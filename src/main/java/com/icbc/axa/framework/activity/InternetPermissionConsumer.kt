/*
 * Finishes the Wi-Fi query once the location permission result arrives. A denial fails the call. A
 * grant with GPS on fills wifiName and macAddress into the object built by InternetHandler and
 * succeeds. A grant with GPS off opens a dialog tagged GPSCODEFORWIFI and does not reply here.
 */
package com.icbc.axa.framework.activity

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.Constants
import com.mivinia.common_module.utils.NetUtils
import io.reactivex.functions.Consumer
import org.json.JSONObject

class InternetPermissionConsumer(private val handler: InternetHandler,private val option: JSONObject,private val function: CallBackFunction)
    : Consumer<Boolean> {
    override fun accept(granted: Boolean?) {
        // The != true check treats a null emission the same as a denial.
        if(granted != true){
            AppUtils.failCallBack(function, handler.activity.getString(R.string.ungranted_location_permission))
        }else if(AppUtils.checkGPSIsOpen(handler.activity)){
            option.put("wifiName",NetUtils.getWifiNameOrMacAddress(handler.activity,1))
            option.put("macAddress",NetUtils.getWifiNameOrMacAddress(handler.activity,2))
            AppUtils.successCallBack(function, option, handler.activity.getString(R.string.success_result))
        }else{
            //GPS未开启时提示用户打开
            handler.activity.showDialogToOpenGPS(Constants.GPSCODEFORWIFI)
        }
    }

}
