/*
 * Sets up app-wide services when the app process starts. After the base class's setup, onCreate
 * runs these steps in order: WeChat registration, crash reporting, push, optional analytics, and a
 * per-process WebView data directory. The WeChat API handle is kept in a companion field so other
 * classes can reach it without an Activity. Analytics starts only when a server address is set.
 * The WebView step applies only on Android P and later, in processes other than the main one.
 */
package com.icbc.axa.framework.activity

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.AppUtils
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsAnalyticsAutoTrackEventType
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.mivinia.common_module.config.APPApplication
import com.mivinia.common_module.utils.MLog

import org.json.JSONException
import org.json.JSONObject

class MainApplication  : APPApplication() {

    companion object {
        private var mContext : Context? = null
        @JvmField
        var mIWXAPI: IWXAPI? = null

        @JvmField
        var isFirstLoad = true

        private var WEIXIN_SHARE_APPID = "YOUR_WECHAT_APP_ID"
    }

    override fun onCreate() {
        // The base class's own setup runs first, before any service below is started.
        super.onCreate()
        MainApplication.mContext = applicationContext
        regToWX()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)

        initJPush()
        initSensors()
        // Android requires the WebView data suffix to be set before the first WebView is created
        // in the process, so this call must stay in startup.
        setWebDataSuffixPath(this)
    }

    private fun initSensors() {

        //初始化配置
        //申请神策分析账号后，传入相应的信息

        var SA_SERVER_URL: String = ""

        // With no server address the SDK is never started, so any later SensorsDataAPI use has no
        // configured instance.
        if (TextUtils.isEmpty(SA_SERVER_URL)) {
            // 未配置服务地址时不初始化
        } else {
            // The auto-track flags are bit values, combined with or so that clicks, start, end and
            // screen views are all recorded.
            val saConfigOptions = SAConfigOptions(SA_SERVER_URL)
                    .setAutoTrackEventType(SensorsAnalyticsAutoTrackEventType.APP_CLICK
                            or SensorsAnalyticsAutoTrackEventType.APP_START
                            or SensorsAnalyticsAutoTrackEventType.APP_END
                            or SensorsAnalyticsAutoTrackEventType.APP_VIEW_SCREEN)
                    .enableLog(true)
            saConfigOptions.enableJavaScriptBridge(true) // 设置允许 JS 打通

            //初始化 SDK
            SensorsDataAPI.startWithConfigOptions(this, saConfigOptions)
            // Super properties are attached to every event sent after this point, and
            // JSONObject.put declares JSONException.
            try {
                val registerSuperPropertiesJson = JSONObject()
                registerSuperPropertiesJson.put("AppName", AppUtils.getAppName())
                SensorsDataAPI.sharedInstance().registerSuperProperties(registerSuperPropertiesJson)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    private fun initJPush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        MLog.e("RegistrationID","ID" + cn.jpush.android.api.JPushInterface.getRegistrationID(this@MainApplication))
    }

    private fun regToWX() {
        // The third argument asks the WeChat SDK to check the app signature. The handle is stored
        // before registerApp so that registration uses it.
        mIWXAPI = WXAPIFactory.createWXAPI(this, WEIXIN_SHARE_APPID, true)
        mIWXAPI!!.registerApp(WEIXIN_SHARE_APPID)
    }

    /**
     * 多进程webview时设置path  单进程不需要
     */
    private fun setWebDataSuffixPath(context: Context) {
        try {
            // WebView.setDataDirectorySuffix exists only from API 28 (P).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = getProcessName(context)
                // The main process is named after the package, so it keeps the default directory;
                // a process named "pkg:remote" gets its own suffixed directory.
                if (packageName != processName) //判断不等于默认进程名称
                {
                    WebView.setDataDirectorySuffix(processName!!)
                }
            }
        } catch (e: Exception) {
            // Any exception in this step is printed and ignored, so app startup continues.
            e.printStackTrace()
        }
    }

    /**
     * Finds this process's name by matching the current pid against the running app processes.
     * Returns null if context is null or no entry matches.
     */
    private fun getProcessName(context: Context?): String? {
        if (context != null) {
            val manager = context
                    .getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (process in manager.runningAppProcesses) {
                val pid = android.os.Process.myPid() // 获取当前进程的ID
                if (process.pid == pid) {
                    return process.processName
                }
            }
        }
        return null
    }
}
