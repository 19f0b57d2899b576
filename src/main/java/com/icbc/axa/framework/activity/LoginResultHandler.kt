/*
 * Takes the login result the page posts after sign-in and stores it on the device. When resultCode
 * is "1", each account field is encrypted with AESUtil and saved to shared preferences, and the
 * login flag is set. The full response is then saved without the password, and a delayed runnable
 * and a UI-thread runnable carry on with the activity. Any other resultCode returns without
 * storing anything or replying, and an exception partway through skips the remaining steps.
 */
package com.icbc.axa.framework.activity

import android.os.Handler
import android.text.TextUtils
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.mivinia.common_module.utils.AESUtil
import com.mivinia.common_module.utils.MLog
import com.mivinia.common_module.utils.SPUtil
import org.json.JSONObject

//接收登录成功后的信息
class LoginResultHandler (val activity: MainActivity):BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction?) {
        // 登录数据含密码，不写入日志
        MLog.e("NativejsbridgeMethodTag","loginResult_data")
        try {
            val json = JSONObject(data)
            if(TextUtils.equals(json.getString("resultCode"),"1")){
                // optJSONObject returns null for a missing key, so a missing responseObject or
                // data throws on the next call and lands in the catch.
                val dataObj = json.optJSONObject("responseObject").optJSONObject("data")
                val agentCode = dataObj.optString("agentCode")
                SPUtil.setSPData(activity, "agentCode", AESUtil.Encrypt(agentCode))
                val passwd = dataObj.optString("passwd")
                SPUtil.setSPData(activity, "passwd", AESUtil.Encrypt( passwd))
                val accountId = dataObj.optString("accountId")
                SPUtil.setSPData(activity, "accountId",  AESUtil.Encrypt(accountId))
                val salesAgencyCode = dataObj.optString("salesAgencyCode")
                SPUtil.setSPData(activity, "salesAgencyCode",  AESUtil.Encrypt(salesAgencyCode))
                val agentChannel = dataObj.optString("agentChannel")
                SPUtil.setSPData(activity, "agentChannel",  AESUtil.Encrypt(agentChannel))
                val accountType = dataObj.optString("accountType")
                SPUtil.setSPData(activity, "accountType",  AESUtil.Encrypt(accountType))
                val phone = dataObj.optString("phone")
                SPUtil.setSPData(activity, "phone", AESUtil.Encrypt( phone))
                SPUtil.setSPData(activity, "is_login",  true)
                SPUtil.setSPData(activity, "user_info",  withoutPassword(data!!))
                // Handler() binds to the calling thread's looper and runs the delayed runnable 500
                // ms later, while the reply runnable goes straight to the UI thread.
                Handler().postDelayed(LoginDelayedRunnable(this),500)
                activity.runOnUiThread(LoginResultRunnable(function!!, data!!, dataObj))
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // 密码已单独加密保存，用户信息中不保留密码
    private fun withoutPassword(data: String): String {
        val stored = JSONObject(data)
        // The ?. chain leaves the copy unchanged when either level is missing, unlike the
        // optJSONObject chain above.
        stored.optJSONObject("responseObject")?.optJSONObject("data")?.remove("passwd")
        return stored.toString()
    }
}
