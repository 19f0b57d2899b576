/*
 * Base activity for screens that serve a JS-bridge web page. It locks the screen to portrait, adds
 * itself to the application's activity list on create, removes itself on destroy, and resets
 * resource configuration to defaults on every lookup. Bridge handlers call its helpers: version
 * check with an update dialog, camera and album capture behind runtime permission requests,
 * location lookup, WeChat share launch, logout and shared-preference writes. Most bridge results
 * go back through AppUtils success or fail callbacks. The loading, logout and update dialogs are
 * kept in fields so that onConfigurationChanged can reload whichever one is showing.
 */
package com.icbc.axa.framework.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import cc.ibooker.zcameralib.TakePictureActivity

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.listener.MyLocationListener
import com.icbc.axa.framework.utils.AppUtils
import com.icbc.axa.framework.utils.Constants
import com.icbc.axa.framework.utils.LocationUtils
import com.icbc.axa.framework.view.CustomDialog
import com.icbc.axa.framework.view.LoadingDialog
import com.icbc.axa.framework.wechat.ShareActivity
import com.liverloop.idcardcamera.camera.IDCardCamera
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.mivinia.common_module.config.APPApplication
import com.mivinia.common_module.utils.MLog
import com.mivinia.common_module.utils.SPUtil
import com.mivinia.common_module.utils.Utils
import com.mivinia.common_module.volley.StringUTFRequest
import com.mivinia.common_module.volley.VolleyUtil

import io.reactivex.functions.Consumer

import java.util.concurrent.atomic.AtomicReference

import org.json.JSONException
import org.json.JSONObject

open class BaseActivity : AppCompatActivity() {
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
     * 0, the first exit() call always shows the toast.
     */
    private var clickTime: Long = 0
    /**
     * Kept in a field so that onConfigurationChanged can reload it while it is showing.
     */
    var loadingDialog: LoadingDialog? = null
    var logoutBuilder: CustomDialog.Builder? = null
    /**
     * Replaced by a new builder each time dealUpdateData finds a newer version.
     * onConfigurationChanged reloads its dialog while it is showing.
     */
    internal var updateBuilder: CustomDialog.Builder? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity is created in portrait rather than rotating
        // after it starts.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        // Paired with removeActivity in onDestroy, so the application's list holds only activities
        // that have not been destroyed.
        APPApplication.getInstance().addActivity(this)
    }

    /**
     * Each call overwrites the resources' configuration with a default Configuration, so settings
     * such as font scale fall back to their defaults. This happens on every lookup, not once.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        resources.updateConfiguration(config, resources.displayMetrics)
        return resources
    }

    fun hasSdcard(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    fun requestPermission(code: Int, vararg permissions: String?) {
        // The outcome arrives in onRequestPermissionsResult under the same code.
        ActivityCompat.requestPermissions(this, permissions, code)
    }

    /**
     * Returns true only if every listed permission is granted, and also true when none are passed.
     * A null element throws because of !!.
     */
    fun hasPermission(vararg permissions: String?): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission!!) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun exit() {
        // Double-press-to-exit. A press at t=10000 shows the toast and records the time. A press
        // at 11500 finishes the activity, because 1500 ≤ 2000. A press at 12500 would show the
        // toast again.
        if (System.currentTimeMillis() - clickTime > 2000) {
            Toast.makeText(this, R.string.exit_tips, Toast.LENGTH_SHORT).show()
            clickTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    fun checkUpdate() {
        MLog.e("update", "checkUpdate")
        // Form POST to the version endpoint. A successful response goes to dealUpdateData. The
        // error listener is empty, so a failed check shows nothing.
        val stringRequest: StringUTFRequest = object : StringUTFRequest(Request.Method.POST, "https://api.vendor.example/mcp-as/mcp/out/outweb/OutServiceController/getAppVersion", Response.Listener<String> { response ->
            MLog.e("update", response)
            dealUpdateData(response)
        }, Response.ErrorListener { error: VolleyError? -> }) {
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String> {
                // Supplies the form body, which sends only the channel value.
                val params = HashMap<String, String>()
                params["channel"] = "E2"
                return params
            }
        }
        VolleyUtil.addMethod(stringRequest)
    }

    /**
     * Parses the version JSON and shows a dialog only when androidVersion, read as an integer, is
     * greater than the installed version code. For example, a server value of 12 against an
     * installed 11 shows the dialog, while 11 against 11 does nothing.
     */
    private fun dealUpdateData(response: String) {
        try {
            val jsonObject = JSONObject(response)
            val androidVer = jsonObject.getString("androidVersion")
            if (androidVer.toInt() > Utils.getVersionCode(applicationContext)) {
                var updateMessage: String? = getString(R.string.new_version_tips)
                // The raw text is checked for the key before getString is called, because
                // getString throws when the key is absent. Missing or empty content keeps the
                // default message.
                if (response.contains("androidUpdateContent")) {
                    if (!TextUtils.isEmpty(jsonObject.getString("androidUpdateContent"))) {
                        updateMessage = jsonObject.getString("androidUpdateContent")
                    }
                }
                updateBuilder = CustomDialog.Builder(this)
                updateBuilder!!.setTitle(getString(R.string.alert_title))
                        .setMessage(updateMessage!!)
                        .setShowCancelBtn(true)
                        .setNegativeButton(getString(R.string.cancel)) { view: View? ->
                            updateBuilder!!.dismiss()
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }
                        .setPositiveButton(getString(R.string.update)) { view: View? ->
                            if (TextUtils.equals("1", jsonObject.getString("androidIsUpdate"))) dealUpdateData(response) //强制更新时重新弹出
                            if (response.contains("androidUrl")) {
                                // An ACTION_VIEW intent with the download URL hands it to whatever
                                // app handles that link.
                                val intent = Intent("android.intent.action.VIEW")
                                try {
                                    if (!TextUtils.isEmpty(jsonObject.getString("androidUrl"))) {
                                        val uri = Uri.parse(jsonObject.getString("androidUrl"))
                                        intent.data = uri
                                        startActivity(intent)
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }
                // An optional update gets a cancelable dialog with a cancel button. A forced
                // update cannot be dismissed by back or an outside touch, and its cancel button is
                // hidden.
                if (!TextUtils.equals("1", jsonObject.getString("androidIsUpdate"))) {
                    updateBuilder!!.setCancelable(true)
                    updateBuilder!!.setNegativeButton(getString(R.string.cancel)) { view: View? ->
                        updateBuilder!!.dismiss()
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                } else {
                    updateBuilder!!.setCancelable(false)
                    updateBuilder!!.setCanceledOnTouchOutside(false)
                    updateBuilder!!.setShowCancelBtn(false)
                }
                updateBuilder!!.show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only dialogs that exist and are showing are reloaded. Null checks skip builders that
        // were never created.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.reload()
        }
        if (logoutBuilder != null && logoutBuilder!!.dialog != null && logoutBuilder!!.dialog.isShowing) {
            logoutBuilder!!.reload()
        }
        if (updateBuilder != null && updateBuilder!!.dialog != null && updateBuilder!!.dialog.isShowing) {
            updateBuilder!!.reload()
        }
    }

    fun openCamera(isShowTipFrame: Boolean, optionStr: String) {
        val rxPermissions = RxPermissions(this)
        // RxPermissions emits one combined boolean that is true only when all three permissions
        // are granted.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                Consumer { granted: Boolean ->
                    if (granted) {
                        // The option string picks the capture mode. "0", "1" and "2" open the
                        // ID-card camera with types 3, 1 and 2. An empty string opens
                        // TakePictureActivity for a result under OPEN_CAMERA_TAKE_CUSPHOTO. Any
                        // other value uses type 5.
                        when (optionStr) {
                            "0" -> IDCardCamera.create(this@BaseActivity).openCamera(3)
                            "1" -> IDCardCamera.create(this@BaseActivity).openCamera(1)
                            "2" -> IDCardCamera.create(this@BaseActivity).openCamera(2)
                            "" -> startActivityForResult(Intent(this@BaseActivity, TakePictureActivity::class.java), Constants.OPEN_CAMERA_TAKE_CUSPHOTO)
                            else -> IDCardCamera.create(this@BaseActivity).openCamera(5)
                        }
                    } else {
                        Toast.makeText(this@BaseActivity, R.string.no_album_permission, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Asks for both location permissions. On denial the bridge callback gets a fail result with
     * the localized message.
     */
    fun getLocationInfo(function: CallBackFunction) {
        val rxPermissions = RxPermissions(this@BaseActivity)
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(
                Consumer { granted: Boolean ->
                    if (granted) {
                        startLocation(function)
                    } else {
                        val jsFalseCallbackResult = getString(R.string.ungranted_location_permission)
                       AppUtils.failCallBack(function, jsFalseCallbackResult)
                    }
                })
    }

    /**
     * Prefers GPS, then network. If neither provider is listed, it returns without answering the
     * callback.
     */
    private fun startLocation(function: CallBackFunction) {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        val locationProvider: String
        val myLocationListener = MyLocationListener(this, locationManager, function)
        // Passing false also lists disabled providers, so GPS can be chosen even when it is
        // switched off.
        val providers = locationManager.getProviders(false)
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER
            MLog.e("LOCATION_PROVIDER", "is GPS")
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER
            MLog.e("LOCATION_PROVIDER", "is network")
        } else {
            return
        }
        try {
            // 权限判断条件满足时才会执行该方法，此处省略
            var location: Location? = null
            // 遍历所有提供器的最后已知位置
            for (mProvider in providers) {
                // Scans the last known fix of every provider and keeps the one with the smallest
                // accuracy radius. For example, GPS at 8 m beats network at 40 m.
                val l = locationManager.getLastKnownLocation(mProvider) ?: continue

                if (location == null || l.accuracy < location.accuracy) {
                    // 找到最优的定位
                    location = l
                }
            }
            // With a cached fix, the address is answered at once. Without one, the listener is
            // registered on the chosen provider and is left to answer the callback.
            if (location !== null) {
                val latitude = location.getLatitude()
                val longitude = location.getLongitude()
                val string = "纬度为：" + latitude + ",经度为：" + longitude
                Log.e("LocationInfo", "string$string")
                // The address text is parsed as JSON. A JSONException sends the fail callback.
                val address = LocationUtils.getAddress(this@BaseActivity, location)
                val result = JSONObject(address)
                val jsTrueCallbackResult = getString(R.string.success_result)
               AppUtils.successCallBack(function, result, jsTrueCallbackResult)
                // Ensures the listener is not left registered once an answer has been sent from
                // the cached fix.
                locationManager.removeUpdates(myLocationListener)
            } else {
                // 位置改变3s以上才进行更新，变化移动1米以上才进行更新
                locationManager.requestLocationUpdates(locationProvider, 3000L, 1.0f, myLocationListener)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            val jsFalseCallbackResult = getString(R.string.locationerror)
            AppUtils.failCallBack(function, jsFalseCallbackResult)
        }
    }

    fun jumpToShare(shareData: String, shareType: Int, callBack: CallBackFunction) {
        // Fails only when both checks report that WeChat is missing.
        if (!Utils.isWxInstall(this@BaseActivity) && !MainApplication.mIWXAPI!!.isWXAppInstalled) {
            val noInstallWechat = getString(R.string.share_fail_nowechat)
            dealShareCallback(false, callBack, noInstallWechat)
            return
        }
        val intent = Intent(this@BaseActivity, ShareActivity::class.java)
        intent.putExtra("share_data", shareData)
        intent.putExtra("share_type", shareType)
        startActivity(intent)
        // Success is reported once ShareActivity is started, not when the share itself completes.
        dealShareCallback(true, callBack)
    }

    fun dealShareCallback(result: Boolean, callBack: CallBackFunction, msg: String ="") {
        // The result is posted 1500 ms later on the Handler of the calling thread's looper. An
        // empty msg falls back to the generic share_fail text.
        Handler().postDelayed(Runnable {
            if (result) {
                val jsTrueCallbackResult = getString(R.string.share_success)
               AppUtils.successCallBack(callBack, "", jsTrueCallbackResult)
            } else {
                val jsFalseCallbackResult =
                        if (TextUtils.isEmpty(msg)) getString(R.string.share_fail) else msg
                AppUtils.failCallBack(callBack, jsFalseCallbackResult)
            }
        }, 1500)
    }

    /**
     * Clears the push alias and tag, blanks the stored session keys and sets is_login to false. It
     * then calls exitSystem and starts MainActivity.
     */
    fun logout() {
        AppUtils.deleteJPushAlias(1)
        AppUtils.clearJPushTag(2)
        SPUtil.setSPData(this, "agentCode", "")
        SPUtil.setSPData(this, "salesAgencyCode", "")
        SPUtil.setSPData(this, "agentChannel", "")
        SPUtil.setSPData(this, "phone", "")
        SPUtil.setSPData(this, "userToken", "")
        SPUtil.setSPData(this, "is_login", false)
        SPUtil.setSPData(this, "user_info", "")
        APPApplication.getInstance().exitSystem()
        val intent: Intent = Intent(this@BaseActivity, MainActivity::class.java)
        startActivity(intent)
    }

    @Throws(JSONException::class)
    fun takePhotoOrChooseFromAlbum(option: JSONObject, function: CallBackFunction?) {
        // Held in an AtomicReference so the same holder can be passed to
        // TakePhotoOrAlbumClickListener. The null check turns a null value into an empty string.
        val optionStr = AtomicReference<String?>(option.optString("option", ""))
        if (optionStr.get() == null) {
            optionStr.set("")
        }
        // isOCR is checked before isCamera. A missing key makes getBoolean throw, which is why the
        // method declares JSONException.
        if (option.getBoolean("isOCR")) {
            openCamera(true, optionStr.get()!!)
        } else if (option.getBoolean("isCamera")) { //直接打开相机
            openCamera(false, optionStr.get()!!)
        } else {//跳转上传附件
            // "count" is read only when isMultiple is true. Otherwise a single image is allowed.
            val count = if (option.getBoolean("isMultiple")) {
                option.getInt("count")
            } else {
                1
            }
            val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
            val items = arrayOf<CharSequence>(getString(R.string.take_photo), getString(R.string.choose_from_album))
            alertBuilder.setItems(items, TakePhotoOrAlbumClickListener(this@BaseActivity, optionStr, count, function))
            // The cancel listener receives the bridge callback, so dismissing the chooser can be
            // reported back.
            alertBuilder.setOnCancelListener(TakePhotoOrAlbumCancelListener(function))
            alertBuilder.setCancelable(true)
            alertBuilder.show()
        }

    }

    fun takePhotoOrChooseFromSys(filePathCallback: ValueCallback<Array<Uri>>) {
        val rxPermissions = RxPermissions(this@BaseActivity)
        // WebFileChooserPermissionConsumer receives the combined grant result together with the
        // WebView's file-path callback.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(WebFileChooserPermissionConsumer(this@BaseActivity, filePathCallback))
    }

    internal fun choosePicsFromCusAlbum(maxCount: Int, requestCode: Int) {
        // Opens the image selector with the given maximum and request code.
        Utils.selectImg(this@BaseActivity, maxCount, requestCode)
    }

    fun saveDataToSP(key: String, info: String) {
        // Logs both the key and the value before storing it.
        MLog.e("saveDataToSP", "key：$key:value:$info")
        SPUtil.setSPData(this@BaseActivity, key, info)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes this activity from the list it joined in onCreate.
        APPApplication.getInstance().removeActivity(this)
    }
}
