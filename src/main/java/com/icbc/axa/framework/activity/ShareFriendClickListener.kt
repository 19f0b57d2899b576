/*
 * Handles a tap on the share-to-friend menu entry. It dismisses the menu dialog, which must be
 * non-null, then passes the share JSON to jumpToShare with target 1 if it has a non-empty link;
 * otherwise it shows a share-failed toast.
 */
package com.icbc.axa.framework.activity

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import org.json.JSONObject

class ShareFriendClickListener(private val handler: LayoutHeaderHandler,private val shareJB: JSONObject,private val function: CallBackFunction) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialog = handler.activity.popWindowDialog
        dialog!!.dismiss()
        if (!TextUtils.isEmpty(shareJB.optString("link"))) {
            handler.activity.jumpToShare(shareJB.toString(), 1, function)
        } else {
            Toast.makeText(handler.activity, R.string.share_fail, Toast.LENGTH_SHORT).show()
        }
        // The click is recorded for analytics in both branches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
