/*
 * Answers one JS bridge location request: the first non-null fix is turned into an address JSON
 * object and returned as success, while a disabled provider returns an error message, and both
 * paths then stop updates from the LocationManager.
 */
package com.icbc.axa.framework.listener

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.LocationUtils
import com.mivinia.common_module.utils.MLog

import org.json.JSONObject

class MyLocationListener(var context: Context, var mLocationManager: LocationManager, var function: CallBackFunction ) : LocationListener {
    //1.位置发生改变时调用
    override fun onLocationChanged(location: Location?) {
        MLog.e("MyLocationListener", "onLocationChanged")
        //获取纬度
        if (location != null) {
            val string = "纬度为：" + location.getLatitude() + ",经度为：" + location.getLongitude()
            MLog.e("onLocationChanged", "string$string")
            var address = LocationUtils.getAddress(context, location)
            // The address text must parse as a JSON object, or JSONObject throws before the
            // callback and removeUpdates run.
            var addressObjrct = JSONObject(address)
            var successMsg = context.getString(R.string.success_result)
            AppUtils.successCallBack(function, addressObjrct, successMsg)
            // Unregistering after the first fix keeps later fixes from invoking the same callback
            // again, while a null location leaves the listener registered.
            mLocationManager.removeUpdates(this)
        }
    }

    //2.位置状态发生改变时调用
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        // Only logged; no callback is sent.
        MLog.e("MyLocationListener", "onStatusChanged:$provider")
    }

    //3.提供者可用时调用
    override fun onProviderEnabled(provider: String?) {
        MLog.e("MyLocationListener", "onProviderEnabled:$provider")
    }

    //4.提供者不可用时调用
    override fun onProviderDisabled(provider: String?) {
        MLog.e("MyLocationListener", "onProviderDisabled:$provider")
        //失效回调
        var errorMsg = context.getString(R.string.locationerror)
        AppUtils.failCallBack(function, errorMsg)
        mLocationManager.removeUpdates(this)
    }

}
