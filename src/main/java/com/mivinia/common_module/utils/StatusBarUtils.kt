/*
 * Changes an activity window's status bar color and switches its icons between the
 * light-status-bar style and the default.
 */
package com.mivinia.common_module.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

class StatusBarUtils {
    companion object {

        @JvmStatic
        fun setStatusBarColor(activity: Activity, colorId: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // colorId is assigned directly as a color int, not resolved as a resource. The
                // translucent flag is cleared and system bar backgrounds are enabled first because
                // statusBarColor only takes effect with those flags set. Below Lollipop nothing
                // changes.
                window.statusBarColor = colorId
            }
        }
        @JvmStatic
        fun setStatusBlackText(activity: Activity, isBlack: Boolean) {
            if (isBlack) {
                val decorView = activity.window.decorView
                // Assigning replaces every systemUiVisibility flag on the decor view, so other
                // flags are cleared. The false branch sets 0, which removes the light-status-bar
                // flag along with all the others.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                val decorView = activity.window.decorView
                decorView.systemUiVisibility = 0
            }
        }

    }
}
