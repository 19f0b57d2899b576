/*
 * Runs a BridgeWebView as the app's main screen and exposes native features to its pages through
 * named JS bridge handlers: storage, photos, location, PDF download and share, device details,
 * fingerprint checks and navigation. onCreate binds the views, configures the WebView, registers
 * every handler, then loads the "extra_url" extra or a fixed start page. Handlers that start
 * another screen (camera, location settings, file pickers) keep their reply in cameraCallBack or
 * chooseFileCallBack, and a web file chooser keeps its reply in mFilePathCallback.
 * onActivityResult later finishes each of these by request code. The toolbar back and close
 * buttons and the hardware back key walk the WebView history with special rules for benefit,
 * sharedEnter and chat pages. Chat pages open as new instances of this activity marked
 * "is_child_page".
 */
package com.icbc.axa.framework.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.google.gson.Gson
import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.AmapAlertUtils
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.Constants
import com.icbc.axa.framework.utils.GetDeviceIdUtil
import com.icbc.axa.framework.utils.IpGetUtil
import com.icbc.axa.framework.utils.SystemUtil
import com.icbc.axa.framework.utils.fingerprint.FingerprintUtil
import com.icbc.axa.framework.view.CustomDialog
import com.icbc.axa.framework.view.LoadingDialog
import com.liverloop.idcardcamera.camera.IDCardCamera
import com.ocft.doublerecord.AppStartUtils
import com.mivinia.common_module.utils.AESUtil
import com.icbc.axa.framework.utils.Base64Utils
import com.mivinia.common_module.utils.MLog
import com.mivinia.common_module.utils.NetUtils
import com.mivinia.common_module.utils.SPUtil
import com.mivinia.common_module.utils.StatusBarUtils
import com.mivinia.common_module.utils.Utils
import com.zhihu.matisse.Matisse

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * Single-WebView host whose toolbar, error layout and menu dialog are redrawn from WebView client
 * callbacks, while bridge handlers registered in registerMethod answer H5 calls through
 * CallBackFunction replies.
 */
class MainActivity : BaseActivity() {

    /**
     * Bound by ButterKnife.bind in onCreate. Almost every method dereferences it with !!, so
     * nothing may touch it before the bind; onBackPressed and the close button test it for null
     * and fall back to exit().
     */
    @JvmField
    @BindView(R.id.bridgeWebView)
    var bridgeWebView: BridgeWebView? = null

    @JvmField
    @BindView(com.icbcaxa.ebtbroker.axa.R.id.rl_goback)
    var rlGoback: RelativeLayout? = null
    @JvmField
    @BindView(R.id.rl_close)
    var rlClose: RelativeLayout? = null
    /**
     * Hidden in initView. onPageStarted shows it only on non-home URLs and only when this instance
     * is not a child page.
     */
    @JvmField
    @BindView(R.id.rl_home)
    var rlHome: RelativeLayout? = null   //返回移动展业主页
    @JvmField
    @BindView(R.id.rl_search)
    var rlSearch: RelativeLayout? = null
    @JvmField
    @BindView(R.id.rl_share)
    var rlShare: RelativeLayout? = null
    @JvmField
    @BindView(R.id.rl_menu)
    var rlMenu: RelativeLayout? = null
    /**
     * onPageStarted makes the whole title bar visible on every navigation, and onLoadResource
     * hides it again when a resource URL contains "Login".
     */
    @JvmField
    @BindView(R.id.rl_title)
    var rlTitle: RelativeLayout? = null
    @JvmField
    @BindView(R.id.rl_tv_title)
    var rlTvTitle: TextView? = null
    @JvmField
    @BindView(R.id.iv_title)
    var ivTitle: ImageView? = null
    /**
     * Chooses which custom link wins. When false, onBackPressed loads backLink if it is non-empty.
     * When true, the close button loads closeLink if it is non-empty. In every other case both
     * fall through to history navigation.
     */
    var isDefaultBackEvent = true
    /**
     * The three links are plain public fields; the code here only reads them. An empty value means
     * the normal back, close or home behavior is used.
     */
    var backLink = ""
    var homeLink = ""
    var closeLink = ""
    /**
     * Set by the downloadPdf handler and read by sharePDFToWechat to rebuild
     * externalCacheDir/download/<name>. Sharing therefore finds a file only after a download call
     * in this instance has stored the name.
     */
    var pdfFileName = ""//pdf文件名

    @JvmField
    @BindView(R.id.layout_loading_error)
    var layoutLoadingError: RelativeLayout? = null
    @JvmField
    @BindView(R.id.iv_loading_error)
    var ivLoadingError: ImageView? = null
    @JvmField
    @BindView(R.id.tv_loading_error)
    var tvLoadingError: TextView? = null
    @JvmField
    @BindView(R.id.btn_refresh)
    var btnRefresh: Button? = null

    /**
     * Built once in initPopWindow during onCreate. The rl_menu click only shows it, and the menu
     * items dismiss it themselves.
     */
    var popWindowDialog: Dialog? = null
    var layoutMenuShare: LinearLayout? = null
    var layoutMenuShareFriend: LinearLayout? = null
    var layoutMenuShareTimeline: LinearLayout? = null
    var layoutMenuSetting: LinearLayout? = null

    @JvmField
    @BindView(R.id.layout_base)
    var layoutBase: LinearLayout? = null

    /**
     * One pending reply shared by the camera, getOriginalImage and geographic handlers. Each new
     * call overwrites it, so only the most recent request gets the onActivityResult answer. The
     * eKYC, ID-card and picker branches reply through it as well.
     */
    var cameraCallBack: CallBackFunction? = null
    /**
     * Reply used only when a CHOOSE_FILE_CODE or CHOOSE_VIDEO_CODE picker is cancelled in
     * onActivityResult.
     */
    var chooseFileCallBack: CallBackFunction? = null

    /**
     * Set true when a main-frame load error shows the error layout. While it is true,
     * onPageFinished leaves that layout visible. The refresh button clears it before reloading.
     */
    private var isOnReceivedError = false
    /**
     * Refreshed from bridgeWebView.url on each onLoadResource. Back and home compare it with the
     * chatbot page address to ask before leaving that page.
     */
    private var nowCurrentUrl = ""

    private var isChildPage = false  //判断是不是聊天记录的子页面

    /**
     * Set by back or close when any history entry before the last one is a benefit page.
     * onPageFinished then reloads that page once when it finishes loading.
     */
    private var isRefreshForBenefit = false  //判断是否利益量化界面需要刷新

    /**
     * Holds the WebView file-chooser reply from onShowFileChooser. onActivityResult must answer it
     * with URIs or null for the three SYS request codes, or the page's file input gets no result.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri?>?>? = null

    /**
     * False for "camera" and true for "getOriginalImage". It is passed to
     * AppUtils.callBackSelectedImgByFilePath when the photo or album result arrives.
     */
    private var isOriginalImage = false

    var pdfSize = 10.0f

    /**
     * Creation order matters. Views are bound before any !! access, and handlers are registered
     * before the first loadUrl so the first page can call them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_page)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        StatusBarUtils.setStatusBlackText(this, true)
        ButterKnife.bind(this)
        // onCreate already runs on the main thread, where runOnUiThread runs the block at once, so
        // checkUpdate runs before initView.
        runOnUiThread {
            checkUpdate()
        }

        initView()
        initPopWindow()
        initWebView()
        registerMethod()

        // A launch without "extra_url" is the root screen: it loads the start page and clears the
        // push alias and tag through AppUtils. Child pages started by this activity always pass a
        // URL.
        val url = intent.getStringExtra("extra_url")
        isChildPage = intent.getBooleanExtra("is_child_page", false)
        if (TextUtils.isEmpty(url)) {
            bridgeWebView!!.loadUrl(" https://mcp.portal.example/mcp-as/react/user?agentChannel=010")
            AppUtils.deleteJPushAlias(1)
            AppUtils.clearJPushTag(2)
        } else {
            bridgeWebView!!.loadUrl(url)
        }

        //当cache文件大于50mb时清除缓存
        try {
            // The limit is 50 * 1024 * 1024 = 52,428,800 bytes. Any exception from the size check
            // or the clear is only printed, so startup goes on.
            if (Utils.getTotalCacheSizeByInt(this) > 50 * 1024 * 1024){
                Utils.clearAllCache(this)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Starts with every toolbar action and the error layout hidden. onPageStarted later shows back
     * and home according to the URL, while close, search and share stay hidden here.
     */
    private fun initView() {
        rlGoback!!.visibility = View.GONE
        rlClose!!.visibility = View.GONE
        rlHome!!.visibility = View.GONE
        rlSearch!!.visibility = View.GONE
        rlShare!!.visibility = View.GONE
        layoutLoadingError!!.visibility = View.GONE
    }

    /**
     * Applies WebView settings and clients once, before registerMethod and the first load.
     */
    private fun initWebView() {
        val webViewSettings = bridgeWebView!!.settings
        // JavaScript must be on for the jsbridge pages to call the registered handlers.
        webViewSettings.javaScriptEnabled = true                                              //允许使用js脚本
        webViewSettings.javaScriptCanOpenWindowsAutomatically = true
        webViewSettings.allowUniversalAccessFromFileURLs = false               //禁止通过file url加载的Javascript读取其他的本地文件
        webViewSettings.allowFileAccess = false                                                //禁止访问文件数据
        webViewSettings.allowFileAccessFromFileURLs = false                    //禁止通过file url加载的Javascript读取全部资源
        webViewSettings.defaultTextEncodingName = "utf-8"                           //设置编码为utf-8
        webViewSettings.setSupportZoom(false)                                                   //设置不支持缩放
        webViewSettings.builtInZoomControls = true                                   //设置出现缩放工具
        webViewSettings.useWideViewPort = true                                          //扩大比例的缩放
        webViewSettings.loadWithOverviewMode = true                                   //自适应屏幕
        webViewSettings.setSupportMultipleWindows(false)           //不支持打开新窗口
        webViewSettings.setAppCacheEnabled(true)
        webViewSettings.setDatabaseEnabled(true)
        webViewSettings.domStorageEnabled = true
        webViewSettings.setGeolocationEnabled(true)
        webViewSettings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webViewSettings.setPluginState(WebSettings.PluginState.ON_DEMAND)
        // LOAD_NO_CACHE fetches pages from the network on every load, even though app cache,
        // database and DOM storage stay enabled.
        webViewSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        //https页面不加载http混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        // CustomWebViewClient extends BridgeWebViewClient and receives the bridge view. Its
        // overrides call super so the bridge keeps handling its own messages.
        bridgeWebView!!.setWebViewClient(CustomWebViewClient(bridgeWebView!!))
        bridgeWebView!!.setWebChromeClient(CustomWebChromeClient())
    }

    /**
     * 注册H5调用Native方法
     */
    private fun registerMethod() {
        bridgeWebView!!.setDefaultHandler(DefaultHandler())   //测试使用
        //---------------------------------------存储类------------------------------------
        bridgeWebView!!.registerHandler("setStorage", object : BridgeHandler {//存储
            // Needs both "key" and "value". If either is missing, getString throws JSONException
            // and the page gets the is_has_key failure.
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "setStorage_data:" + s)
                try {
                    val json = JSONObject(s)
                    saveDataToSP(json.getString("key"), json.getString("value"))
                    AppUtils.successCallBack(function, null, getString(R.string.save_success))

                } catch (e: JSONException) {
                    e.printStackTrace()
                    AppUtils.failCallBack(function, getString(R.string.is_has_key))
                }
            }
        })

        bridgeWebView!!.registerHandler("getStorage", object : BridgeHandler {//读取
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "getStorage_data:" + s)
                // Reads the stored value and tries AESUtil.Decrypt first. If that gives null or
                // empty, it returns the raw stored string, so both encrypted and plain values can
                // be read back. An empty key gets the key_is_empty failure.
                try {
                    val json = JSONObject(s)
                    if (!TextUtils.isEmpty(json.getString("key"))) {
                        var data: String? =
                            AESUtil.Decrypt(SPUtil.getSPData(this@MainActivity, json.getString("key"), "")!!)
                        if(data.isNullOrEmpty()){
                            data = SPUtil.getSPData(this@MainActivity, json.getString("key"), "").toString()
                        }
                        //从SharedPreferences获取的
                        AppUtils.successCallBack(function, data, getString(R.string.success_result))
                    } else {
                        AppUtils.failCallBack(function, getString(R.string.key_is_empty))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    AppUtils.failCallBack(function, getString(R.string.key_is_empty))
                }

            }
        })

        // Writes an empty string instead of removing the entry. A later getStorage for that key
        // then returns the empty raw value through its fallback.
        bridgeWebView!!.registerHandler("clearStorage", object : BridgeHandler {//清空
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "clearStorage_data:" + s)
                try {
                    val json = JSONObject(s)
                    if (!TextUtils.isEmpty(json.getString("key"))) {
                        SPUtil.setSPData(this@MainActivity, json.getString("key"), "")//清除sp
                        AppUtils.successCallBack(function, null, getString(R.string.clear_success))
                    } else {
                        AppUtils.failCallBack(function, getString(R.string.key_is_empty))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    AppUtils.failCallBack(function, getString(R.string.key_is_empty))
                }
            }
        })

        bridgeWebView!!.registerHandler(
            "liveFaceRecognition",
            FaceRecognitionHandler(this)
        )//人脸识别
        bridgeWebView!!.registerHandler("layoutHeader", LayoutHeaderHandler(this))        //隐藏Header区域
        // Returns the "user_info" preference as it is stored. If an exception occurs, it is only
        // printed and the page gets no reply.
        bridgeWebView!!.registerHandler("loginInfo", object : BridgeHandler {         //返回登录信息
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "loginInfo_data:" + s)
                try {
                    val userInfo = SPUtil.getSPData(this@MainActivity, "user_info", "")
                    System.out.println("----loginInfo--userInfo-------$userInfo----")
                    AppUtils.successCallBack(function, userInfo, getString(R.string.success_result))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        bridgeWebView!!.registerHandler("direction", object : BridgeHandler {   //跳转其他页面
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "direction_data:" + s)
                try {
                    val json = JSONObject(s)
                    val path = json.getString("path")
                    if (path.contains("http://") || path.contains("https://")) {
                        if (path.contains("webchat/client/toChat")) {
                            val intent = Intent(this@MainActivity, MainActivity::class.java)
                            intent.putExtra("is_child_page", true)
                            intent.putExtra("extra_url", path)
                            this@MainActivity.startActivity(intent)
                        } else {
                            bridgeWebView!!.loadUrl(path)
                        }
                    } else {
                        AppUtils.failCallBack(function, getString(R.string.link_is_illegal))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })

        // optString returns "" for a missing "url", so that case fails with link_is_illegal. A
        // valid link goes to whichever app handles ACTION_VIEW.
        bridgeWebView!!.registerHandler("openBroswer", object : BridgeHandler {   //打开浏览器
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "direction_data:" + s)
                try {
                    val json = JSONObject(s)
                    val url = json.optString("url")
                    if (url.contains("http://") || url.contains("https://")) {
                        val intent = Intent()
                        intent.action = "android.intent.action.VIEW"
                        val contentUrl = Uri.parse(url)
                        intent.data = contentUrl
                        this@MainActivity.startActivity(intent)
                    } else {
                        AppUtils.failCallBack(function, getString(R.string.link_is_illegal))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })

        // Clears isOriginalImage and stores the reply before starting capture. onActivityResult
        // then passes the photo back with that flag through cameraCallBack.
        bridgeWebView!!.registerHandler("camera", object : BridgeHandler {         //照相返回 base64编码
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "camera_data:" + s)
                isOriginalImage = false
                try {
                    val json = JSONObject(s)
                    cameraCallBack = function
                    takePhotoOrChooseFromAlbum(json, function)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        })
        // Same flow as "camera" but sets isOriginalImage true, which callBackSelectedImgByFilePath
        // receives when the result returns.
        bridgeWebView!!.registerHandler("getOriginalImage", object : BridgeHandler {
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "getOriginalImage_data:" + s)
                isOriginalImage = true
                try {
                    val json = JSONObject(s)
                    cameraCallBack = function
                    takePhotoOrChooseFromAlbum(json, function)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
        bridgeWebView!!.registerHandler("loginResult", LoginResultHandler(this))
        // Encrypts the whole raw payload and stores it under "userAccount". readAccount decrypts
        // the same entry. The log line leaves out the payload.
        bridgeWebView!!.registerHandler("writeAccount", object : BridgeHandler { // 记住账号密码
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "writeAccount_data")
                try {
                    SPUtil.setSPData(
                        this@MainActivity,
                        "userAccount",
                        AESUtil.Encrypt(s)
                    )
                    AppUtils.successCallBack(
                        function,
                        getString(R.string.save_success_tips),
                        ""
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppUtils.failCallBack(function, getString(R.string.save_fail_tips))
                }
            }
        })

        // Echoes the incoming JSON back with "account", "deviceId" and a "deviceAccountName" of
        // the form "brand model" added. Any failure, including a non-JSON payload, is only printed
        // and no reply is sent.
        bridgeWebView!!.registerHandler("readAccount", object : BridgeHandler {       //读取账号密码
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "readAccount_data:" + s)
                try {
                    val json = JSONObject(s)
                    val account = AESUtil.Decrypt(SPUtil.getSPData(this@MainActivity, "userAccount", "")!!)
                    json.put("account", account)
                    json.put("deviceId", GetDeviceIdUtil.getDeviceId(this@MainActivity))
                    json.put(
                        "deviceAccountName",
                        "${SystemUtil.getDeviceBrand()} ${SystemUtil.getSystemModel()}"
                    )
                    AppUtils.successCallBack(function, json, "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        //微信分享
        bridgeWebView!!.registerHandler("shareWeChat", object : BridgeHandler {
            // An empty payload or a missing "channel" (read as -1) is ignored without any reply.
            // Otherwise jumpToShare gets the raw payload and the channel number.
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "shareWeChat_data:" + s)
                if (!TextUtils.isEmpty(s)) {
                    try {
                        val json = JSONObject(s)
                        val channelType = json.optInt("channel", -1)
                        if (channelType != -1) {
                            jumpToShare(s, channelType, function)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })

        //mail链接
        bridgeWebView!!.registerHandler("pushEmail", PushEmailHandler(this))

        //下载图片
        bridgeWebView!!.registerHandler(
            "downloadImage",
            DownloadImageHandler(this)
        )
        //获取MAC地址、IP地址
        bridgeWebView!!.registerHandler("getDevicePhysicalInfo", object : BridgeHandler {
            // Bad JSON is treated as an empty object. An empty "type" returns both IP and MAC,
            // "ip" returns only the IP, and "mac" returns only the MAC. Any other type still gets
            // a success reply with an empty object.
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "getDevicePhysicalInfo:" + s)
                val jsonParams = try { JSONObject(s) } catch (e: JSONException) { JSONObject() }
                val type = jsonParams.optString("type", "")
                val jsonObject = JSONObject()
                if (TextUtils.isEmpty(type)) {
                    jsonObject.put(
                        "ipAdrress",
                        IpGetUtil.getIPAddress(this@MainActivity)
                    )
                    jsonObject.put("macAddress", IpGetUtil.getMacAddress())
                } else {
                    if ("ip" == type) {
                        jsonObject.put(
                            "ipAdrress",
                            IpGetUtil.getIPAddress(this@MainActivity)
                        )
                    } else if ("mac" == type) {
                        jsonObject.put("macAddress", IpGetUtil.getMacAddress())
                    }
                }
                AppUtils.successCallBack(function, jsonObject, "获取成功！")
            }
        })

        //地理位置
        bridgeWebView!!.registerHandler("geographic", object : BridgeHandler {
            // Stores the reply in cameraCallBack first, because when GPS is off the settings
            // screen returns through onActivityResult with Constants.GPSCODE, and that branch
            // answers the page.
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "geographic_data:" + s)
                cameraCallBack = function
                if (AppUtils.checkGPSIsOpen(this@MainActivity)) {   //判断GPS已打卡
                    getLocationInfo(function)
                } else {
                    showDialogToOpenGPS(Constants.GPSCODE)//跳转设置界面
                }
            }
        })
        //网络
        bridgeWebView!!.registerHandler("internet", InternetHandler(this))
        // Saves "pdfName" in pdfFileName before the download so sharePDFToWechat can find the file
        // later. A missing "pdfName" or "downLodURL" is only printed.
        bridgeWebView!!.registerHandler("downloadPdf", object : BridgeHandler {  //下载pdf文件到本地
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "downloadPdf:" + s)
                if (!TextUtils.isEmpty(s)) {
                    try {
                        val json = JSONObject(s)
                        pdfFileName = json.getString("pdfName")
                        AppUtils.downloadPDFFile(
                            this@MainActivity,
                            pdfFileName,
                            json.getString("downLodURL"),
                            function
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
        // Looks only for the file named by the last downloadPdf call. If it is missing, a toast is
        // shown and the page gets no reply; if it exists, dealShareCallback turns the share result
        // into the reply.
        bridgeWebView!!.registerHandler("sharePDFToWechat", object : BridgeHandler {  //分享pdf至微信
            override fun handler(s: String, function: CallBackFunction) {
                MLog.e(NativejsbridgeMethodTag, "sharePDFToWechat:" + s)
                val pdfPath = externalCacheDir.toString() + "/download/" + pdfFileName
                val file = File(pdfPath)
                MLog.e("file", "file exist:" + file.exists())
                if (file.exists()) {
                    val successState = AppUtils.shareFileToWeChat(this@MainActivity, file, s)
                    dealShareCallback(successState, function)
                } else {
                    Toast.makeText(
                        this@MainActivity,
                        R.string.file_is_not_exist,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })

        //测试方法<test>
        bridgeWebView!!.registerHandler("testCycle", TestCycleHandler)

        // Opens "url" in a new child MainActivity with no scheme check and sends no reply. A
        // missing "url" is only printed.
        bridgeWebView!!.registerHandler("directioForNewContainer", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                try {
                    val json = JSONObject(data)
                    MLog.e("url", "index" + json.getString("url"))
                    val intent = Intent(this@MainActivity, MainActivity::class.java)
                    intent.putExtra("is_child_page", true)
                    intent.putExtra("extra_url", json.getString("url"))
                    this@MainActivity.startActivity(intent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })

        //地图
        bridgeWebView!!.registerHandler("popupMapAlert", object : BridgeHandler {
            // Each coordinate and address comes from optString, so a missing field reaches
            // AmapAlertUtils.normalMapFlow as an empty string.
            override fun handler(data: String?, function: CallBackFunction?) {
                try {
                    val jsonObject = JSONObject(data)
                    val currentLongitude = jsonObject.optString("currentLongitude")
                    val currentLatitude = jsonObject.optString("currentLatitude")
                    val currentAddress = jsonObject.optString("currentAddress")
                    val longitude = jsonObject.optString("longitude")
                    val latitude = jsonObject.optString("latitude")
                    val storeAddress = jsonObject.optString("storeAddress")
                    AmapAlertUtils.normalMapFlow(
                        this@MainActivity,
                        currentLongitude, currentLatitude, currentAddress,
                        longitude, latitude, storeAddress
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        //新的img，file上传
        bridgeWebView!!.registerHandler("newChooseFile", NewChooseFileHandler(this))
        // Converts the JSON payload into a map with Gson and passes it to AppStartUtils.open. No
        // reply is sent.
        bridgeWebView!!.registerHandler("openGYZNSLApp", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                MLog.e(NativejsbridgeMethodTag, "openGYZNSLApp:" + data)

                try {
                    val resultMap = HashMap<String, Any>()
                    val jsonMap = Gson().fromJson(data, resultMap.javaClass)
                    AppStartUtils.open(this@MainActivity, jsonMap)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
        //指纹验证
        bridgeWebView!!.registerHandler("biologicalVerify", object : BridgeHandler {
            // The fingerprint switch is stored per user under the decrypted agentCode plus
            // "fingerprint", the same key the menu toggle in initPopWindow flips. A value of 0
            // sends resultCode -2 with a message. Any other value starts the fingerprint check,
            // and FingerprintResultCallback carries the stored account id and password.
            override fun handler(data: String?, function: CallBackFunction?) {
                val agentCode =
                    SPUtil.getSPData(this@MainActivity, "agentCode", "")
                val passwd =
                    SPUtil.getSPData(this@MainActivity, "passwd", "")
                val accountId =
                    SPUtil.getSPData(this@MainActivity, "accountId", "")

                // 判断是否开启指纹
                val open = SPUtil.getSPData(
                    this@MainActivity,
                    AESUtil.Decrypt(agentCode!!) + "fingerprint",
                    0
                )

                val jsonObject = JSONObject()
                if (open == 0) {
                    // 未开启指纹
                    jsonObject.put("resultCode", -2)
                    jsonObject.put("failMsg", "未开启指纹")
                    AppUtils.successCallBack(function!!, jsonObject, "")
                } else {
                    FingerprintUtil.checkFingerprintPwd(
                        this@MainActivity,
                        FingerprintResultCallback(jsonObject, function!!, accountId!!, passwd!!)
                    )
                }
            }

        })

        bridgeWebView!!.registerHandler(
            "chooseFile",
            ChooseFileHandler(bridgeWebView!!, this)
        )
    }

    /**
     * 点击返回键按钮
     */
    private fun setRlBackBtnClickEvent() {
        // Sends the toolbar back button through onBackPressed so it acts exactly like the hardware
        // back key.
        onBackPressed()
    }

    /**
     * 点击关闭键按钮
     */
    private fun setRlCloseBtnClickEvent() {
        // Same history walk as onBackPressed with two differences: a custom link is used when
        // isDefaultBackEvent is true, and there is no chatbot prompt.
        if (bridgeWebView == null){
            exit()
            return
        }
        if (isDefaultBackEvent) {
            if (!TextUtils.isEmpty(closeLink)) {
                bridgeWebView!!.loadUrl(closeLink)
                return
            }
        }
        // Example history [A, benefit, C, D] with D current: the loop checks entries 0 to 2, finds
        // the benefit page and sets the refresh flag. The check below then looks at C, and if C
        // contains "sharedEnter" it goes back two steps and skips C.
        if (bridgeWebView!!.canGoBack()) {
            val webBackForwardList = bridgeWebView!!.copyBackForwardList()
            if (webBackForwardList.size > 1) {
                isRefreshForBenefit = false
                for (i in 0 until webBackForwardList.size - 1) {
                    val webItem = webBackForwardList.getItemAtIndex(i)
                    val currentForwardUrl = webItem.url
                    if (currentForwardUrl.contains("product/benefit.html")) {
                        isRefreshForBenefit = true
                    }
                }
            }
            if (webBackForwardList.size > 1) {
                val webItem =
                    webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1)
                val currentForwardUrl = webItem.url
                if (currentForwardUrl.contains("sharedEnter")) {
                    bridgeWebView!!.goBackOrForward(-2)
                    return
                }
            }
            // In a child page whose previous entry is the chat page, the activity finishes instead
            // of going back, which returns to the instance that opened it.
            if (isChildPage) {
                val webItem =
                    webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1)
                val currentForwardUrl = webItem.url
                if (currentForwardUrl.contains("webchat/client/toChat")) {
                    finish()
                    return
                }
            }
            bridgeWebView!!.goBackOrForward(-1)
        } else {
            // With no history left, a child page only finishes itself, while the root instance
            // calls exit().
            if (isChildPage) {
                finish()
            } else {
                exit()
            }
        }
    }

    /**
     * 点击主页键按钮
     */
    private fun setRlHomeBtnClickEvent() {
        // homeLink takes priority. On the chatbot page the user is asked first. Otherwise the home
        // URL is rebuilt from the stored agentCode.
        try {
            if (!TextUtils.isEmpty(homeLink)){
                Log.e("返回主页","3333333333333")
                bridgeWebView!!.loadUrl(homeLink)
            }else{
                if (nowCurrentUrl.contains("portal.example/webchatbot/h5chat.html") ) {
                    showDialogToAIOutLog()
                }else{
                    var url = AESUtil.Decrypt(SPUtil.getSPData(this, "agentCode", "")!!)
                    // The query is Base64 of "agentCode=<decrypted code>&agentChannel=<channel>".
                    // For example, code A1 and channel X become the Base64 of
                    // "agentCode=A1&agentChannel=X" after the "?".
                    url = Base64Utils.encodeBase64String("agentCode=$url&agentChannel=${AppUtils.getAgentChannel()}")
                    bridgeWebView!!.loadUrl("https://mcp.portal.example/mcp-as/react/home?$url")
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    @OnClick(
        com.icbcaxa.ebtbroker.axa.R.id.rl_goback,
        R.id.rl_close, R.id.rl_home, R.id.rl_search, R.id.rl_share, R.id.btn_refresh, R.id.rl_menu
    )
    fun onViewClicked(view: View) {
        when (view.id) {
            com.icbcaxa.ebtbroker.axa.R.id.rl_goback -> {
                setRlBackBtnClickEvent()
            }
            R.id.rl_close -> {   //单机关闭按钮，返回多页面时，直接关闭页面返回到主页面
                setRlCloseBtnClickEvent()
            }
            R.id.rl_home -> {   //直接返回到移动展业主页
                setRlHomeBtnClickEvent()
            }
            R.id.rl_search -> {

            }
            R.id.rl_share -> {

            }
            R.id.rl_menu -> {
                // Shows the dialog only when it is not already visible, so repeated taps do not
                // stack it.
                if (!popWindowDialog!!.isShowing) {
                    popWindowDialog!!.show()
                }
            }
            R.id.btn_refresh -> {
                // Clears the error flag before reload so the next onPageFinished can hide the
                // error layout again.
                isOnReceivedError = false
                bridgeWebView!!.reload()
            }
        }
    }

    /**
     * Order of rules: a custom backLink (only when isDefaultBackEvent is false), then history with
     * the benefit, sharedEnter and chat-child rules, then the chatbot prompt, then one step back.
     * With no history, the activity finishes or exits.
     */
    override fun onBackPressed() {
        if (bridgeWebView == null){
            exit()
            return
        }
        if (!isDefaultBackEvent) {
            if (!TextUtils.isEmpty(backLink)) {
                bridgeWebView!!.loadUrl(backLink)
                return
            }
        }
        if (bridgeWebView!!.canGoBack()) {
            val webBackForwardList = bridgeWebView!!.copyBackForwardList()
            if (webBackForwardList.size > 1) {
                isRefreshForBenefit = false
                for (i in 0 until webBackForwardList.size - 1) {
                    val webItem = webBackForwardList.getItemAtIndex(i)
                    val currentForwardUrl = webItem.url
                    if (currentForwardUrl.contains("product/benefit.html")) {
                        isRefreshForBenefit = true
                    }
                }
            }
            if (webBackForwardList.size > 1) {
                val webItem =
                    webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1)
                val currentForwardUrl = webItem.url
                if (currentForwardUrl.contains("sharedEnter")) {
                    bridgeWebView!!.goBackOrForward(-2)
                    return
                }
            }
            if (isChildPage) {
                val webItem =
                    webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1)
                val currentForwardUrl = webItem.url
                if (currentForwardUrl.contains("webchat/client/toChat")) {
                    finish()
                    return
                }
            }
            // On the chatbot page the dialog's confirm button does the one-step back, so leaving
            // needs confirmation.
            if (nowCurrentUrl.contains("portal.example/webchatbot/h5chat.html") ) {
                showDialogToAIOutLog()
            }else{
                bridgeWebView!!.goBackOrForward(-1)
            }
        } else {
            if (isChildPage) {
                finish()
            } else {
                exit()
            }
        }
    }

    /**
     * The first chain handles bridge replies by request code and result. The second chain, further
     * down, runs separately and answers the WebView file chooser. Some branches use cameraCallBack
     * with !!, which assumes a handler stored it before the screen was started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("onActivityResult","requestCode: $requestCode---resultCode:$resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        MLog.e("onActivityResult", "onActivityResult")
        // Returns from the location settings screen. GPS is checked again: if it is on, the
        // location request runs; if not, the page gets the ungranted-location failure.
        if (requestCode == Constants.GPSCODE) {     //地理位置
            if (AppUtils.checkGPSIsOpen(this)) {   //判断GPS已打卡
                getLocationInfo(cameraCallBack!!)
            } else {
                AppUtils.failCallBack(
                    cameraCallBack!!, getString(R.string.ungranted_location_permission)
                )
            }
        } else if (requestCode == Constants.GPSCODEFORWIFI) {   //网络
            if (AppUtils.checkGPSIsOpen(this)) {   //判断GPS已打卡
                val jsonObject = JSONObject()
                jsonObject.put("type", NetUtils.getNetworkState(this))//网络状态
                jsonObject.put("wifiName", NetUtils.getWifiNameOrMacAddress(this, 1))//Wifi名
                jsonObject.put("macAddress", NetUtils.getWifiNameOrMacAddress(this, 2))//Wifi的Mac地址
                AppUtils.successCallBack(cameraCallBack!!, jsonObject, getString(R.string.success_result))
            } else {
                AppUtils.failCallBack(cameraCallBack!!, getString(R.string.fail_result))
            }
        } else if (requestCode == Constants.BASFACECODE) {  //eKYC人脸识别
            // The outer "code" is "1" both on success and on a failure reported by the face
            // screen, and data.resultCode ("1" or "0") tells them apart. Outer "0" appears only
            // when an exception is caught, for example when data is null. The finally block sends
            // whatever was built.
            val jsonObject = JSONObject()

            try {
                //抓拍照片和结果：标准版
                if (data!!.getBooleanExtra("bas_result_success", false)) {
                    //抓拍图片图片文件路径：pic file path
                    val imgCassImgPath =
                        data.getStringExtra("result_image_path")
                    jsonObject.put("code", "1")
                    jsonObject.put("message", "人脸识别识别成功")
                    val jsonObj = JSONObject()
                    jsonObj.put("resultCode", "1")
                    // On success the captured image file is sent Base64-encoded in responseObject.
                    jsonObj.put("responseObject", Base64Utils.encodeBase64FileNoWARP(imgCassImgPath!!))
                    jsonObj.put("errorMessage", "")
                    jsonObj.put("errMsg", "")
                    jsonObj.put("errCode", "")
                    jsonObject.put("data", jsonObj)
                } else {
                    //失败 显示错误信息
                    val errCode = data.getIntExtra("bas_result_error_code", -1)
                    val errMsg = data.getStringExtra("bas_result_error_message")
                    val jsonObj = JSONObject()
                    jsonObj.put("resultCode", "0")
                    jsonObj.put("errMsg", errMsg)
                    jsonObj.put("errCode", errCode.toString())
                    jsonObj.put("responseObject", "")
                    jsonObj.put("errorMessage", errMsg)
                    jsonObject.put("code", "1")
                    jsonObject.put("message", "人脸识别返回失败")
                    jsonObject.put("data", jsonObj)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                jsonObject.put("code", "0")
                jsonObject.put("message", "人脸识别返回失败")
                jsonObject.put("data", "")
            } finally {
                if (cameraCallBack != null) {
                    cameraCallBack!!.onCallBack(jsonObject.toString())
                }

            }
        } else if (requestCode != Constants.OPEN_CAMERA_TAKE_CUSPHOTOSYSFORE4 && resultCode == IDCardCamera.RESULT_CODE) {
            val imagePath = IDCardCamera.getImagePath(data)
            val filelist: MutableList<String> = ArrayList()
            filelist.add(imagePath!!)
            AppUtils.callBackSelectedImgByFilePath(
                this,
                bridgeWebView!!,
                filelist,
                false,
                cameraCallBack!!
            )
        }
        //设置返回接收
        else if (resultCode == Activity.RESULT_OK) {
            // Custom camera screens return "filePath" and "message". Only "success" with a
            // non-empty path produces a reply; other RESULT_OK cases send nothing.
            if (requestCode == Constants.OPEN_CAMERA_TAKE_CUSPHOTO || requestCode == Constants.OPEN_CAMERA_TAKE_PHOTOCARD) {
                val filePath = data?.getStringExtra("filePath")
                val returnMess = data?.getStringExtra("message")
                if ("success" == returnMess && !TextUtils.isEmpty(filePath)) {
                    MLog.e("OPEN_CAMERA_TAKE_CUSPHOTO", "filePath:$filePath")
                    val filelist: MutableList<String> = ArrayList()
                    filelist.add(filePath!!)
                    AppUtils.callBackSelectedImgByFilePath(
                        this,
                        bridgeWebView!!,
                        filelist,
                        isOriginalImage,
                        cameraCallBack!!
                    )
                }
            } else if (requestCode == Constants.RAW_FILECHOOSER_REQUESTCODE) {  //original image
                if (data != null) {
                    // Matisse returns file paths here, unlike the URI list used for the web
                    // chooser below.
                    val mSelected = Matisse.obtainPathResult(data)
                    AppUtils.callBackSelectedImgByFilePath(
                        this,
                        bridgeWebView!!,
                        mSelected,
                        isOriginalImage,
                        cameraCallBack!!
                    )
                }
            }else if (requestCode == Constants.CHOOSE_FILE_CODE) {  //sys file
                if (data != null) {
                    // The chosen file or video is processed on a new thread so the work runs off
                    // the main thread.
                    val taskThread = Thread(SendChosenPdfTask(this, data))
                    taskThread.start()
                }
            }else if (requestCode == Constants.CHOOSE_VIDEO_CODE) {  //自定义方法
                if (data != null) {
                    val taskThread = Thread(SendChosenVideoTask(this, data))
                    taskThread.start()
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled picker or camera gets a failure reply, so the page is not left waiting.
            if (requestCode == Constants.CHOOSE_FILE_CODE || requestCode == Constants.CHOOSE_VIDEO_CODE) {
                AppUtils.failCallBack(chooseFileCallBack!!, "按钮返回")
            }else if (requestCode == Constants.RAW_FILECHOOSER_REQUESTCODE ) {   //original image
                AppUtils.failCallBack(cameraCallBack!!, "按钮返回")
            }else if (requestCode == Constants.OPEN_CAMERA_TAKE_CUSPHOTO || requestCode == Constants.OPEN_CAMERA_TAKE_PHOTOCARD) {
                AppUtils.failCallBack(cameraCallBack!!, "按钮返回")
            }
        }
        //接收h5的chooseFile方法
        if (requestCode == Constants.OPEN_CAMERA_TAKE_CUSPHOTOSYS) {
            val filePath = data?.getStringExtra("filePath")
            val returnMess = data?.getStringExtra("message")
            if (resultCode == Activity.RESULT_OK && "success" == returnMess && !TextUtils.isEmpty(filePath)) {
                val uri = Uri.fromFile(File(filePath))
                if (mFilePathCallback != null) {
                    val uris = arrayOf(uri)
                    mFilePathCallback!!.onReceiveValue(uris)
                }
            }else{
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null)
                }
            }
        }else if (requestCode == Constants.OPEN_CAMERA_TAKE_CUSPHOTOSYSFORE4) {   //card_ocr
            // The ID-card camera reports success with IDCardCamera.RESULT_CODE, not RESULT_OK.
            if (resultCode == IDCardCamera.RESULT_CODE) {
                val imagePath = IDCardCamera.getImagePath(data)
                val uri = Uri.fromFile(File(imagePath))
                if (mFilePathCallback != null) {
                    val uris = arrayOf(uri)
                    mFilePathCallback!!.onReceiveValue(uris)
                }
            }else{
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null)
                }
            }
        }else if (requestCode == Constants.RAW_FILECHOOSER_REQUESTCODESYS) {
            // Matisse.obtainResult gives content URIs, which are passed to the chooser as an
            // array.
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (mFilePathCallback != null) {
                    val uris = Matisse.obtainResult(data)
                    mFilePathCallback!!.onReceiveValue(uris.toTypedArray())
                }
            }else{
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null)
                }
            }
        }
    }
    /**
     * Builds the bottom menu once in onCreate. Refresh and cancel are always usable. Share and
     * setting rows are hidden at the end, and the fingerprint row appears only on devices with an
     * enrolled fingerprint.
     */
    private fun initPopWindow() {
        popWindowDialog = Dialog(this, R.style.common_dialog)
        val popWindow = LayoutInflater.from(this).inflate(
            R.layout.popwindow_menu, null
        )
        val layoutMenuRefresh = popWindow.findViewById<LinearLayout>(R.id.layout_menu_refresh)
        val layoutMenuFingerprint = popWindow.findViewById<LinearLayout>(R.id.layout_menu_fingerprint)
        val ivFingerprint = popWindow.findViewById<ImageView>(R.id.iv_fingerprint)
        val tvFingerprint = popWindow.findViewById<TextView>(R.id.tv_fingerprint)

        layoutMenuShare = popWindow.findViewById(R.id.layout_menu_share)
        layoutMenuShareFriend = popWindow.findViewById(R.id.layout_menu_share_friend)
        layoutMenuShareTimeline = popWindow.findViewById(R.id.layout_menu_share_timeline)
        layoutMenuSetting = popWindow.findViewById(R.id.layout_menu_setting)
        val layoutCancel = popWindow.findViewById<RelativeLayout>(R.id.layout_cancel)

        // Read once here to set the fingerprint row's first icon and text, which assumes a stored
        // agentCode by the time the menu is built.
        val agentCode: String? = SPUtil.getSPData(this, "agentCode", "")

        layoutCancel.setOnClickListener {
            popWindowDialog!!.dismiss()
        }
        layoutMenuRefresh.setOnClickListener {
            bridgeWebView!!.reload()
            popWindowDialog!!.dismiss()
        }
        layoutMenuSetting!!.setOnClickListener {
            popWindowDialog!!.dismiss()
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }
        layoutMenuFingerprint.setOnClickListener {
            // Read again on each tap so the toggle uses the current user's key. Each tap flips the
            // flag between 0 and 1 and updates the icon and text to offer the opposite action.
            val agentCode: String? = SPUtil.getSPData(this, "agentCode", "") // 登录后才有工号
            if (SPUtil.getSPData(this, AESUtil.Decrypt(agentCode!!) + "fingerprint", 0) == 0) {
                SPUtil.setSPData(this, AESUtil.Decrypt(agentCode) + "fingerprint", 1)
                ivFingerprint.setImageResource(R.mipmap.fingerprint_open)
                tvFingerprint.setText(R.string.popmenu_fingerprint_close)
            } else {
                SPUtil.setSPData(this, AESUtil.Decrypt(agentCode) + "fingerprint", 0)
                ivFingerprint.setImageResource(R.mipmap.fingerprint_close)
                tvFingerprint.setText(R.string.popmenu_fingerprint_open)
            }
        }

        //判断设置指纹
        val isSupportFp = FingerprintUtil.isSupportFingerprint(this)
        val isEnrolled = FingerprintUtil.isEnrolledFingerprints(this)
        if (isSupportFp && isEnrolled) {
            layoutMenuFingerprint.visibility = View.VISIBLE
            if (SPUtil.getSPData(this, AESUtil.Decrypt(agentCode!!) + "fingerprint", 0) == 1) {
                ivFingerprint.setImageResource(R.mipmap.fingerprint_open)
                tvFingerprint.setText(R.string.popmenu_fingerprint_close)
            } else {
                ivFingerprint.setImageResource(R.mipmap.fingerprint_close)
                tvFingerprint.setText(R.string.popmenu_fingerprint_open)
            }
        } else {
            layoutMenuFingerprint.visibility = View.GONE
        }

        layoutMenuShare!!.visibility = View.GONE
        layoutMenuShareFriend!!.visibility = View.GONE
        layoutMenuShareTimeline!!.visibility = View.GONE
        layoutMenuSetting!!.visibility = View.GONE

        popWindowDialog!!.setContentView(popWindow)
        popWindowDialog!!.setCanceledOnTouchOutside(true)
        val displayMetrics = DisplayMetrics()
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(displayMetrics)
        // Uses the shorter real screen side, so landscape does not widen the menu. For example,
        // 1080x2340 gives 1080 px width, with a fixed height of 165 dp at the bottom.
        val width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)

        val mDialogWindow = popWindowDialog!!.window!!

        val layoutParams = mDialogWindow.attributes
        layoutParams.width = width
        layoutParams.height = Utils.dp2px(this, 165f).toInt()
        popWindowDialog!!.window?.setAttributes(layoutParams)
        popWindowDialog!!.window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * Redraws the native toolbar and error layout from WebView events. Every override except the
     * error ones hands off to the bridge client's super method.
     */
    inner class CustomWebViewClient(webView: BridgeWebView) : BridgeWebViewClient(webView) {
        /**
         * The home page hides back and home. Any other page shows back, and shows home only for
         * the root instance. super runs after the toolbar update.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            MLog.e("onPageStarted", "url:$url")
            if (url!!.contains("https://mcp.portal.example/mcp-as/react/home")) {
                rlTitle!!.visibility = View.VISIBLE
                rlGoback!!.visibility = View.GONE
                rlHome!!.visibility = View.GONE
            } else {
                rlTitle!!.visibility = View.VISIBLE
                rlGoback!!.visibility = View.VISIBLE
                if (isChildPage) {
                    rlHome!!.visibility = View.GONE
                } else {
                    rlHome!!.visibility = View.VISIBLE
                }
            }
            super.onPageStarted(view, url, favicon)
        }

        /**
         * The error layout is hidden only when no error was recorded. When a benefit page finishes
         * while the refresh flag is set, the flag is cleared and the page is reloaded once; that
         * early return skips super for this load only.
         */
        override fun onPageFinished(view: WebView, url: String) {
            MLog.e("onPageFinished", "url:$url")
            if (!isOnReceivedError) {
                layoutLoadingError!!.visibility = View.GONE
            }

            if (isRefreshForBenefit && url.contains("product/benefit.html")) {
                isRefreshForBenefit = false
                view.reload()
                return
            }
            super.onPageFinished(view, url)
        }

        /**
         * Used on API 23 and later. Failures of sub-resources such as images are ignored, and only
         * the listed connection, lookup, IO, timeout, missing-file and bad-URL codes show the
         * error layout and set the flag.
         */
        override fun onReceivedError(
            view: WebView, request: WebResourceRequest, error: WebResourceError
        ) {
            MLog.e(
                "onReceivedError",
                "onReceivedError：" + view.url + "/" + error.description + "/" + error.errorCode
            )
            if (!request.isForMainFrame) return //图片等子资源加载失败不显示错误页
            val errorCode = error.errorCode
            if (errorCode == ERROR_CONNECT // 无法连接到服务器
                || errorCode == ERROR_HOST_LOOKUP // 无法解析服务器主机
                || errorCode == ERROR_IO // 读写服务器失败
                || errorCode == ERROR_TIMEOUT // 连接超时
                || errorCode == ERROR_FILE_NOT_FOUND // 文件未找到
                || errorCode == ERROR_BAD_URL // URL格式错误
            ) {
                layoutLoadingError!!.visibility = View.VISIBLE
                tvLoadingError!!.text = getString(R.string.load_fail)
                isOnReceivedError = true
            }
        }

        /**
         * The older overload returns at once on API 23 and later, because the request-based
         * overload above handles errors there. Below that, any error shows the error layout.
         */
        override fun onReceivedError(
            view: WebView?, errorCode: Int, description: String?, failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {   //有一个废弃了，直接return，不再处理
                return
            }
            layoutLoadingError!!.visibility = View.VISIBLE
            tvLoadingError!!.text = getString(R.string.load_fail)
            isOnReceivedError = true
        }

        override fun onReceivedSslError(
            view: WebView, handler: SslErrorHandler, error: SslError
        ) {
            // Any certificate error cancels the load with no prompt, so such a page never opens.
            handler.cancel() // 证书校验失败时取消加载
        }

        /**
         * Called for every resource, so the title text and nowCurrentUrl follow the current page.
         * The "Login" check uses the resource URL, not the page URL.
         */
        override fun onLoadResource(view: WebView, url: String) { //改变标题名称
            super.onLoadResource(view, url)
            val currentUrl = bridgeWebView!!.url
            MLog.e("onLoadResourceUrl", "url:$currentUrl")

            nowCurrentUrl = currentUrl

            rlTvTitle!!.text = bridgeWebView!!.title
            if (url.contains("Login")) {
                rlTitle?.visibility = View.GONE
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            MLog.e("shouldOverrideUrlLoading", "url:$url")
            // tel: links open the dialer and return true so the WebView does not try to load them.
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                this@MainActivity.startActivity(intent)
                return true
            }else if ((url.contains(".pdf") || url.contains(".xlsx") || url.contains(".doc") || url.contains(".docx")
                        || url.contains(".xls")
                        || url.contains(".PDF") || url.contains(".XLSX") || url.contains(".DOC") || url.contains(".DOCX")
                        || url.contains(".XLS") ) && url.contains("portal.example") ) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                val uri1 = Uri.parse(url)
                intent.data = uri1
                this@MainActivity.startActivity(intent)
                return true
            } else {
                // All other URLs go to the bridge client, which also handles the bridge's own
                // message URLs.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    /**
     * Handles file chooser, title, geolocation and progress events for the page.
     */
    inner class CustomWebChromeClient : WebChromeClient() {
        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            return super.onJsAlert(view, url, message, result)
        }

        /**
         * Stores the reply for onActivityResult and returns true, which tells the WebView that
         * this code will answer the chooser later.
         */
        override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri?>?>, fileChooserParams: FileChooserParams
        ): Boolean {
            mFilePathCallback = filePathCallback
            takePhotoOrChooseFromSys(filePathCallback as ValueCallback<Array<Uri>>)
            return true
        }

        /**
         * A non-empty title replaces the logo image with text. An empty title shows the image
         * again.
         */
        override fun onReceivedTitle(webView: WebView, s: String) { //改变标题名称
            super.onReceivedTitle(webView, s)
            MLog.e("WebView", "onReceivedTitle: $s")
            if (!TextUtils.isEmpty(s)) {
                rlTvTitle!!.visibility = View.VISIBLE
                ivTitle!!.visibility = View.GONE
                rlTvTitle!!.text = s
            } else {
                rlTvTitle!!.visibility = View.GONE
                ivTitle!!.visibility = View.VISIBLE
            }
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String?, callback: GeolocationPermissions.Callback
        ) {
            // Grants geolocation to whatever origin asks, without remembering the grant, so each
            // request prompts this callback again.
            callback.invoke(origin, true, false)
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        /**
         * Creates the loading dialog lazily and dismisses it at 100%. The first load of the app
         * uses the image-background style; reaching 100 clears MainApplication.isFirstLoad, so
         * later loads use the plain style. The isFinishing check keeps the dialog from appearing
         * on a closing activity.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (!isFinishing()) {
                if (newProgress == 100) {
                    MainApplication.isFirstLoad = false
                    if (null != loadingDialog) {
                        loadingDialog!!.dismiss()
                        loadingDialog = null
                    }
                } else {
                    if (null == loadingDialog) {
                        if (MainApplication.isFirstLoad) {
                            loadingDialog = LoadingDialog.createDialog(
                                this@MainActivity, true
                            )
                            loadingDialog!!.setRlRootHasImgBg(true)
                        } else {
                            loadingDialog = LoadingDialog.createDialog(this@MainActivity, false)
                            loadingDialog!!.setRlRootHasImgBg(false)
                        }
                    }
                    loadingDialog!!.setMessage(getString(R.string.loading))
                    if (!loadingDialog!!.isShowing) {
                        loadingDialog!!.show()
                    }
                }
            }
        }
    }

    /**
     * Removes child views before destroy so the WebView lets go of them when the activity ends.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bridgeWebView != null) {
            bridgeWebView!!.removeAllViews()
            bridgeWebView!!.destroy()
        }
    }

    /**
     * Tells the page the app went to the background by calling its "hangOnTheBackground" JS
     * handler with empty data; OnPauseCallBack gets the page's answer.
     */
    override fun onPause() {
        super.onPause()

        MLog.e("--------", "后台")

        // 调用H5页面的 JS方法
        bridgeWebView!!.run {
            MLog.e("--------","后台1111111111")
            callHandler(
                "hangOnTheBackground",
                "",
                OnPauseCallBack
            )
        }
    }

    /**
     * The positive button opens the system location settings with the given request code, so
     * onActivityResult re-checks GPS under that code when the user returns. Cancel goes to
     * GpsCancelListener.
     */
    fun showDialogToOpenGPS(code: Int) {
        try {
            val customDialog = CustomDialog.Builder(this)
            customDialog.setTitle(getString(R.string.alert_title))
                .setMessage("请在设置中打开定位")
                .setNegativeButton(getString(R.string.cancel), GpsCancelListener(customDialog))
                .setPositiveButton(getString(R.string.openpgs),
                    View.OnClickListener {
                        val openpgs = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(openpgs, code)
                    })
            customDialog.show()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Confirming goes back one history entry, and only when there is one. Cancel goes to
     * AiOutLogCancelListener.
     */
    private fun showDialogToAIOutLog(){
        try {
            val customDialog = CustomDialog.Builder(this)
            customDialog.setTitle(getString(R.string.alert_title))
                .setMessage(getString(R.string.ai_out_title))
                .setNegativeButton(getString(R.string.cancel), AiOutLogCancelListener(customDialog))
                .setPositiveButton(getString(R.string.confirm),
                    View.OnClickListener {
                        if (bridgeWebView!!.canGoBack()) {
                            bridgeWebView!!.goBackOrForward(-1)
                        }
                    })
            customDialog.show()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Holds the log tag shared by the bridge handler log lines.
     */
    companion object {
        private const val NativejsbridgeMethodTag = "NativejsbridgeMethodTag"
    }
}
