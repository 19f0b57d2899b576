/*
 * Shows a settings screen with the app version and an embedded bridge web view, and wires its four
 * click targets: back, festival page, exit and log feedback. The festival row decrypts the stored
 * agentCode and opens MainActivity as a child page with a Base64-encoded query. The exit button
 * asks for confirmation, calls the page's quitLogin script through the web view, then logs out
 * after a delay. The feedback row emails the most recently modified .log file. Each click handler
 * reports the clicked view to the analytics helper after its own action.
 */
package com.icbc.axa.framework.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebSettings
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.FileUtils
import com.icbc.axa.framework.view.CustomDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.mivinia.common_module.utils.AESUtil
import com.icbc.axa.framework.utils.Base64Utils
import com.mivinia.common_module.utils.MLog
import com.mivinia.common_module.utils.SPUtil
import com.mivinia.common_module.utils.StatusBarUtils
import com.mivinia.common_module.utils.ToastUtils
import com.mivinia.common_module.utils.Utils

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MLog.e("SettingsActivity", "onCreate")
        setContentView(R.layout.activity_settings)
        ButterKnife.bind(this)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        StatusBarUtils.setStatusBlackText(this, true)
        this.findViewById<TextView>(R.id.tv_version_name)
            .setText("V" + Utils.getVersionName(this))
        // Only JavaScript is switched on before loading, so the page's scripts, including
        // quitLogin used at exit, can run.
        val webSettings = findViewById<BridgeWebView>(R.id.setting_brig).getSettings()
        webSettings.setJavaScriptEnabled(true)
        // The load goes through the analytics helper instead of calling loadUrl on the view
        // directly.
        SensorsDataAutoTrackHelper.loadUrl(
            findViewById<BridgeWebView>(R.id.setting_brig),
            " https://portal.insurer.example/mcp-as/react/my?YWdlbnRDaGFubmVsPTAyMSZhZ2VudENvZGU9MDEwMTI1NDE="
        )
        findViewById<RelativeLayout>(R.id.rl_goback).setOnClickListener({
            v: View ->
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        })
        findViewById<RelativeLayout>(R.id.rl_festival).setOnClickListener({
            v: View ->
            var agentCode = AESUtil.Decrypt(
                SPUtil.getSPData(
                this,
                "agentCode", "")!!)
            val it = Intent(this, MainActivity::class.java)
            // 传递参数
            it.putExtra("is_child_page", true) // 是子页
            // The whole "agentCode=…&agentChannel=…" string is Base64-encoded and appended after
            // "?", so the page gets one encoded token rather than separate key=value pairs.
            it.putExtra(
                "extra_url",
                "https://portal.insurer.example/mcp-as/react/setDay?" + Base64Utils.encodeBase64String("agentCode=" + agentCode+"&agentChannel="+ AppUtils.getAgentChannel())
                + "")
            startActivity(it)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        })

        findViewById<Button>(R.id.button_exit).setOnClickListener({
            v: View ->
            dealExitAction()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        })
        findViewById<LinearLayout>(R.id.layout_feedback).setOnClickListener({
            // Files come from the app-specific external "logs" directory.
            val fileList = FileUtils.listFilesInDir(getExternalFilesDir("logs"))
            var newFileList = java.util.ArrayList<File>()
            for(i in 0 until fileList.size) {
                // Directories and files without the ".log" suffix are dropped.
                if(fileList[i].isFile && fileList[i].name.endsWith(".log")) {
                    newFileList.add(fileList[i])
                }
            }
            // The sort runs in place and returns the same list, so the cast back to ArrayList
            // holds and index 0 is the newest file.
            newFileList = listFileSortByModifyTime(newFileList) as ArrayList<File>
            MLog.e("newFileList", "newFileList:"+newFileList);
            // An empty result shows a toast and nothing is sent.
            if(null == newFileList || newFileList.isEmpty()) {
                ToastUtils.showShortToast(this,getString(R.string.no_log_file))
            } else {
                // Only the newest log, at index 0, is passed to the email helper, together with
                // its name.
                Utils.sendEmail(this,newFileList.get(0).name, getString(R.string.crash_report_feedback),"", newFileList.get(0))
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        })
    }

    /**
     * Sorts the given list in place by lastModified, newest first, and returns that same list; a
     * null or empty list is returned untouched.
     */
    private fun listFileSortByModifyTime(fileList:List<File>?):List<File>? {
        if(null != fileList && !fileList.isEmpty()) {
            var comparator: Comparator<File> = Comparator { file1, file2 ->
                when {
                    // Example: file1 modified at 100 and file2 at 200 gives 1, so file1 is placed
                    // after file2.
                    file1.lastModified() < file2.lastModified() -> 1
                    file1.lastModified() == file2.lastModified() -> 0
                    else -> -1
                }
            }
            Collections.sort(fileList, comparator)
        }
        return fileList
    }

    /**
     * Builds a fuller web view setup: file access off, DOM storage, database and geolocation on,
     * network loading with no cache, and a bridge client.
     */
    private fun initWebView() {
        val webSettings:WebSettings = findViewById<BridgeWebView>(R.id.setting_brig).getSettings()
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false); //禁止访问文件
        webSettings.setAllowFileAccessFromFileURLs(false);  //判断该webview的javascript是否可以访问其他源的内容不使用同源策略:true，使用同源策略:false
        webSettings.setDefaultTextEncodingName("utf-8"); //设置文本编码
        webSettings.setSupportZoom(false);   //不支持缩放
        webSettings.setBuiltInZoomControls(true);//启动内置缩放装置
        webSettings.setUseWideViewPort(true);   //将图片调整到适合webview的大小。设置此属性，支持html的“viewport”标签
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小。此属性必须与useWideViewPort一起使用，
        webSettings.setSupportMultipleWindows(false);//不支持多窗口
        webSettings.setAppCacheEnabled(true);    //设置缓存
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);    //设置DOM存储
        webSettings.setGeolocationEnabled(true);    //启用地理定位
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);  //设置应用缓存的最大尺寸
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND); //启用插件ON_DEMAND，ON，OFF
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，从网络加载

        // setMixedContentMode exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); //安全协议下加载非安全资源，在5.0以上版本支持混合模式
        }

        // The bridge client is built with the same web view it is installed on.
        findViewById<BridgeWebView>(R.id.setting_brig).setWebViewClient(BridgeWebViewClient(findViewById<BridgeWebView>(R.id.setting_brig)));
    }

    /**
     * The dialog is kept in logoutBuilder so its button listeners can reach it; Cancel only
     * dismisses it, while Logout runs the page's quitLogin script and calls logout() 1500 ms
     * later, giving that script time to run first.
     */
    private fun dealExitAction() {
        logoutBuilder = CustomDialog.Builder(this)
        logoutBuilder!!.setTitle(getString(R.string.alert_title))
            .setMessage(getString(R.string.logout_tips)).setShowCancelBtn(true)
            .setNegativeButton(getString(R.string.cancel), View.OnClickListener { view ->
                logoutBuilder!!.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }).setPositiveButton(getString(R.string.logout), {
                view: View ->
                SensorsDataAutoTrackHelper.loadUrl(findViewById<BridgeWebView>(R.id.setting_brig),"javascript:quitLogin()")
                // Handler() binds to the current thread's looper, and the delayed logout still
                // runs if the activity finishes in the meantime.
                Handler().postDelayed({logout()},1500)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            })
        logoutBuilder!!.show()
    }

}
