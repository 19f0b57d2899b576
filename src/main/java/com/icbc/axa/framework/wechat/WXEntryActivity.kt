/*
 * Receives WeChat's reply to a share request and rebroadcasts it inside the app. onCreate hands
 * the launching intent to MainApplication.mIWXAPI.handleIntent, which calls back onResp with the
 * result. onResp turns the error code into a code and message pair, broadcasts them as JSON under
 * the action constant, and then finishes.
 */
package com.icbc.axa.framework.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.icbc.axa.framework.R
import com.icbc.axa.framework.activity.MainApplication
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import org.json.JSONException
import org.json.JSONObject

/**
 * 微信分享返回结果接收
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    //分享结果code
    private var code = "0"
    //分享结果信息
    private var msg = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxentry)
        MainApplication.mIWXAPI!!.handleIntent(intent, this)

    }

    // 微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(req:BaseReq){}

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    override fun onResp(resp:BaseResp) {
        // Only ERR_OK yields code "1". Every other error code, including unlisted ones, yields "0"
        // with a message naming the failure.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                Log.e("share_result", "分享成功")
                code = "1"
                msg = "分享成功"
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                Log.e("share_result", "认证失败")
                code = "0"
                msg = "认证失败"
            }
            BaseResp.ErrCode.ERR_COMM -> {
                Log.e("share_result", "一般错误")
                code = "0"
                msg = "一般错误"
            }
            BaseResp.ErrCode.ERR_SENT_FAILED -> {
                Log.e("share_result", "发送失败")
                code = "0"
                msg = "发送失败"
            }
            BaseResp.ErrCode.ERR_UNSUPPORT -> {
                Log.e("share_result", "不支持错误")
                code = "0"
                msg = "不支持错误"
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Log.e("share_result", "用户取消")
                code = "0"
                msg = "用户取消"
            }
            else -> {
                Log.e("share_result", "未知错误")
                code = "0"
                msg = "未知错误"
            }
        }
        try {
            val data = JSONObject()
            data.put("code", code)
            data.put("msg", msg)
            // When the user cancels, for example, the broadcast carries a "share_result" extra of
            // {"code":"0","msg":"用户取消"}.
            val it = Intent(action)
            it.putExtra("share_result", data.toString())
            sendBroadcast(it)
        } catch (e:JSONException) {
            e.printStackTrace()
        }
        finish()
    }

    companion object {
        /**
         * Components that want the share outcome must register for this exact action string.
         */
        const val action = "icbc_share.broadcast.action"
    }

}
