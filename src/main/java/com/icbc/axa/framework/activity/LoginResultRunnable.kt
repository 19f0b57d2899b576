/*
 * Delivers login data to a bridge callback, then uses the agent code from the same JSON as the
 * push alias and the analytics login ID, and sets the push tag.
 */
package com.icbc.axa.framework.activity

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.utils.AppUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

internal class LoginResultRunnable(private val function: CallBackFunction, private val data:String, private val dataJson: JSONObject): Runnable {
    override fun run() {
        try {
            // The callback is answered first, so the bridge caller gets its result before push and
            // analytics registration run.
            AppUtils.successCallBack(function,data,"获取登录信息")

            AppUtils.setJPushAlias(dataJson.optString("agentCode"))

            val jpushTag = dataJson.optString("jpushTag")
            AppUtils.setJPushTag(jpushTag)

            //神策登录
            SensorsDataAPI.sharedInstance().login(dataJson.optString("agentCode"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
