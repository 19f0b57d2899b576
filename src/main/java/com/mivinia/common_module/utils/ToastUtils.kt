/*
 * Shows a message as a short-duration Toast, passing a null message straight to makeText.
 */
package com.mivinia.common_module.utils

import android.content.Context
import android.widget.Toast

class ToastUtils {
    companion object {
        @JvmStatic
        fun showShortToast(context: Context, msg: String?) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
