/*
 * Click listener that just dismisses the dialog of the CustomDialog.Builder it was built with,
 * whatever view was clicked.
 */
package com.icbc.axa.framework.activity

import android.view.View
import com.icbc.axa.framework.view.CustomDialog

//取消退出智能客服
class AiOutLogCancelListener(private val customDialog: CustomDialog.Builder) : View.OnClickListener {
    override fun onClick(v: View) {
        customDialog.dismiss()
    }
}
