/*
 * Shows a splash screen drawn under a transparent status bar, then checks for a rooted device or
 * an emulator. If either check returns true, a dialog that cannot be cancelled is shown, and its
 * button finishes the activity. Otherwise MainActivity starts after an 800 ms delay and the splash
 * finishes.
 */
package com.icbc.axa.framework.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

import com.icbc.axa.framework.R
import com.icbc.axa.framework.utils.DeviceHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class SplashActivity : BaseActivity() {
    /**
     * Delay in milliseconds before moving on to MainActivity.
     */
    private val SPLASH_DISPLAY_LENGHT: Long = 800

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //透明状态栏，内容延伸到状态栏下
        try {
            // The translucent flag is cleared and system-bar drawing is enabled so the transparent
            // status bar colour takes effect; any Exception here is printed and the layout is
            // still set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } catch (e:Exception) {
            e.printStackTrace()
        }

        setContentView(R.layout.activity_splash)
        checkSecurity()
    }
    private fun jumpNextPage() {
        // The delayed task does nothing if the splash is already finishing.
        Handler().postDelayed({
            // 这里跳转并finish的逻辑
            if (isFinishing) return@postDelayed //用户已离开启动页
            startActivity(Intent(this,MainActivity::class.java))
            finish()
        }, SPLASH_DISPLAY_LENGHT)
    }

    /**
     * Each check has its own try, so a check that throws counts as false, and only a positive
     * result blocks the app.
     */
    fun checkSecurity() {
        var isRoot:Boolean = false
        try {
           isRoot = DeviceHelper.isRootSystem(this)
        }catch (e:Exception) {}

        var isEmulator:Boolean = false
        try {
            isEmulator = DeviceHelper.isEmulator(this)
        }catch (e:Exception) {}

        if (isEmulator == true || isRoot == true) {
            AlertDialog.Builder(this)
                .setMessage(":运行在不安全设备上，禁止运行！")
                .setCancelable(false)
                .setPositiveButton("确定") { dialog, i ->
                    finish()
                    SensorsDataAutoTrackHelper.trackDialog(dialog, i)
                }
                .show()
        }else{
            jumpNextPage()
        }
    }
}
