/*
 * Click listener that dismisses the CustomDialog.Builder's dialog it was given, ignoring which
 * view was clicked.
 */
package com.icbc.axa.framework.activity

import android.view.View
import com.icbc.axa.framework.view.CustomDialog

//取消打开GPS
class GpsCancelListener(private val customDialog: CustomDialog.Builder) : View.OnClickListener {
    override fun onClick(v: View) {
        customDialog.dismiss()
    }
}
