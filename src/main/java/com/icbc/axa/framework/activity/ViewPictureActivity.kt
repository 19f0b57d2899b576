/*
 * Shows a picture viewer with a black status bar, a close area that finishes the activity, and a
 * zoomable image view that Glide loads into.
 */
package com.icbc.axa.framework.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.icbc.axa.framework.R
import com.icbc.axa.framework.view.ZoomImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.mivinia.common_module.utils.StatusBarUtils

class ViewPictureActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_picture)
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.black))
        this.findViewById<RelativeLayout>(R.id.layout_close).setOnClickListener({
            view: View ->
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        })
        var zoomImageView: ZoomImageView = this.findViewById<ZoomImageView>(R.id.zoomview)
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load("").into(zoomImageView)
    }
}
