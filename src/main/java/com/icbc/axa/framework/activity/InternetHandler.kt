/*
 * Answers the page's network query with a JSON object holding the network type plus the Wi-Fi name
 * and MAC address. Off Wi-Fi, both fields are sent empty at once. On Wi-Fi from Android 8.1 up,
 * location permission is requested first and InternetPermissionConsumer finishes the reply; older
 * versions read the values directly. A JSONException sends the failure message.
 */
package com.icbc.axa.framework.activity

import android.Manifest
import android.os.Build
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.mivinia.common_module.utils.MLog
import com.mivinia.common_module.utils.NetUtils
import org.json.JSONException
import org.json.JSONObject

class InternetHandler(internal val activity: MainActivity) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        MLog.e("NativejsbridgeMethodTag","internet_data:$data")
        val option = JSONObject()
        try {
            option.put("type",NetUtils.getNetworkState(activity))
            if(!NetUtils.isWifiConnected(activity)){
                option.put("wifiName","")
                option.put("macAddress","")
                AppUtils.successCallBack(function!!, option, activity.getString(R.string.success_result))
            }else{
                // Stored on the activity before the permission request, since the consumer's
                // GPS-off branch returns without using its own callback.
                activity.cameraCallBack = function
                //判断版本号是否适配android8.1及以上版本
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
                    RxPermissions(activity)
                            .request(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                            .subscribe(InternetPermissionConsumer(this@InternetHandler,option,function!!))
                }else{
                    // The second argument selects the value: 1 for the Wi-Fi name and 2 for the
                    // MAC address, matching the keys they are stored under.
                    option.put("wifiName",NetUtils.getWifiNameOrMacAddress(activity,1))
                    option.put("macAddress",NetUtils.getWifiNameOrMacAddress(activity,2))
                    AppUtils.successCallBack(function!!, option, activity.getString(R.string.success_result))
                }

            }
        } catch (e: JSONException) {
            e.printStackTrace()
            AppUtils.failCallBack(function!!, activity.getString(R.string.fail_result))
        }
    }


}
