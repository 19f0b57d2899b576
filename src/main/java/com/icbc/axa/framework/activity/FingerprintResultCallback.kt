/*
 * Turns a fingerprint check status into a JSON reply for the web page. Each known status writes
 * resultCode and failMsg into the given object and sends it through the success callback, so
 * failures also arrive as success with a code. The codes are -2 for fingerprint not enabled, -1
 * for no fingerprint enrolled, 0 for failed or cancelled, and 1 for verified.
 */
package com.icbc.axa.framework.activity

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.fingerprint.FringerPrintResult
import com.icbc.axa.framework.utils.fingerprint.ResponseStatusEnum
import com.mivinia.common_module.utils.AESUtil
import com.mivinia.common_module.utils.MLog
import org.json.JSONObject

class FingerprintResultCallback(private val jsonObject: JSONObject, private val function: CallBackFunction, private val accountId: String?, private val passwd: String?) : FringerPrintResult {

    override fun fringerResult(rse: ResponseStatusEnum) {
        MLog.e("指纹","-------statusEnum---resultCode-----" + rse.resultCode)
        MLog.e("指纹","-------statusEnum---resultMsg-----" + rse.resultMsg)
        if(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT.resultCode == rse.resultCode){
            jsonObject.put("resultCode", -2)
            jsonObject.put("failMsg", "未开启指纹")
            AppUtils.successCallBack(function, jsonObject, "")
        }else if(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTFRINGERPRINT.resultCode == rse.resultCode){
            jsonObject.put("resultCode", -1)
            jsonObject.put("failMsg", "未录入系统指纹")
            AppUtils.successCallBack(function, jsonObject, "")
        }else if(ResponseStatusEnum.RESPONSE_FAIL.resultCode == rse.resultCode) {
            jsonObject.put("resultCode", 0)
            jsonObject.put("failMsg", "指纹验证失败")
            AppUtils.successCallBack(function, jsonObject, "")
        }else if(ResponseStatusEnum.RESPONSE_SUCCESS.resultCode == rse.resultCode) {
            // The stored account and password are decrypted and added only on success. Both must
            // be non-null here, or the assertion throws before any reply is sent.
            jsonObject.put("accountId", AESUtil.Decrypt(accountId!!))
            jsonObject.put("passwd", AESUtil.Decrypt(passwd!!))
            jsonObject.put("resultCode", 1)
            jsonObject.put("failMsg", "指纹验证成功")
            AppUtils.successCallBack(function, jsonObject, "")
        }else if(ResponseStatusEnum.RESPONSE_RETURN_RESULT_USERCANCEL.resultCode == rse.resultCode){
            jsonObject.put("resultCode", 0)
            jsonObject.put("failMsg", "用户取消指纹验证")
            AppUtils.successCallBack(function, jsonObject, "")
        }
    }
}
