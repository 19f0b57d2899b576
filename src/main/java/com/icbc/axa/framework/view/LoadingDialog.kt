/*
 * Shows a full-screen loading overlay with a spinning image, keeping at most one instance in
 * shared companion fields. createDialog() dismisses and drops any earlier instance. If the
 * activity is not finishing, it builds a new dialog, starts an endless rotation, sizes the window
 * to the real display size and makes it non-cancelable. show(), dismiss(), setMessage() and
 * reload() work through the shared dialog and activity fields, and dismiss() clears both.
 * setRlRootHasImgBg() relies on the views stored by the most recent createDialog().
 */
package com.icbc.axa.framework.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.icbc.axa.framework.R
import com.mivinia.common_module.utils.MLog

class LoadingDialog(context: Activity, theme: Int) : Dialog(context, theme) {
    /**
     * The rotation started in createDialog(); it is cancelled on dismiss and when a newer dialog
     * replaces this one.
     */
    private var loadingAnimator: ObjectAnimator? = null

    companion object {
        /**
         * The one current loading dialog and its activity, shared by every caller; both are null
         * when no dialog is active.
         */
        var dialog: LoadingDialog? = null
        var act: Activity? = null
        private var ivBg: ImageView? = null
        private var rlRoot: View? = null


        /**
         * 创建一个加载框体
         */
        @JvmStatic
        fun createDialog(context: Activity, mHasImgBg: Boolean): LoadingDialog? {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                // Cancelling the old repeat-forever animator stops it from running on after its
                // dialog is discarded.
                dialog!!.loadingAnimator?.cancel()
                dialog = null
            }

            // For a finishing activity nothing is built, so the method returns null.
            if (!context.isFinishing) {
                act = context
                dialog = LoadingDialog(context, R.style.progress_dialog)

                val contentView = act!!.layoutInflater.inflate(R.layout.loading_dialog, null)
                val progressBar = contentView.findViewById<ImageView>(R.id.progressBar)
                rlRoot = contentView.findViewById(R.id.rl_root)
                ivBg = contentView.findViewById(R.id.iv_bg)
                // Turns the image 0 to 360 degrees every 1000 ms at constant speed, forever. It
                // starts at once, before the dialog is shown.
                val animator: ObjectAnimator = ObjectAnimator.ofFloat(progressBar, "rotation", 0.0f, 360.0f)
                animator.setDuration(1000) //设置旋转时间
                animator.setInterpolator(LinearInterpolator())//设置匀速旋转
                animator.setRepeatCount(ValueAnimator.INFINITE) //设置循环
                animator.start() //启动动画
                dialog!!.loadingAnimator = animator
                dialog!!.setContentView(contentView)

                // These display sizes are only logged; the window is sized from the real metrics
                // below.
                val wmManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val width = wmManager.defaultDisplay.width
                val height = wmManager.defaultDisplay.height

//        如果需要取准确的显示宽高，可以通过以下方式：
                val outMetrics = DisplayMetrics()
                // getRealMetrics reports the full display, including areas taken by system bars,
                // and the window is set to exactly those dimensions.
                context.windowManager.defaultDisplay.getRealMetrics(outMetrics)
                val widths = outMetrics.widthPixels
                val heights = outMetrics.heightPixels

                val lpDialog = dialog!!.window!!.attributes
                MLog.e("screen_size", "size$width/$height")
                lpDialog.width = widths
                lpDialog.height = heights
                // With an image background, the flags are set to lay out over the whole screen in
                // fullscreen mode.
                if (mHasImgBg) {
                    lpDialog.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_FULLSCREEN
                }
                dialog!!.window!!.attributes = lpDialog
                // The back key cannot dismiss it; it closes only through dismiss().
                dialog!!.setCancelable(false)
            }
            return dialog
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (dialog != null) {
        }
    }

    /**
     * Writes to the shared current dialog, which may not be the instance this is called on, and
     * returns null when there is none.
     */
    fun setMessage(msg: String): LoadingDialog? {
        if (dialog != null) {
            dialog!!.findViewById<TextView>(R.id.loading_dialog_tv).text = msg
            return dialog
        }
        return null
    }

    /**
     * Shows only while a shared dialog and activity exist and the activity is not finishing. A
     * dialog that is already showing is dismissed and shown again. Any exception is logged and
     * clears the shared dialog.
     */
    override fun show() {
        try {
            if (dialog != null && act != null) {
                if (act!!.isFinishing) {
                    return
                }
                if (isShowing) {
                    super.dismiss()
                }
                super.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dialog = null
        }

    }


    override fun dismiss() {
        try {
            // The animator is cancelled first, whether or not the shared fields are set.
            loadingAnimator?.cancel()
            if (dialog != null && act != null) {
                // The window is closed only when the activity is not finishing, but the shared
                // references are cleared in both cases.
                if (!act!!.isFinishing) {
                    super.dismiss()
                }
                dialog = null
                act = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Uses the views from the most recent createDialog(). When false, it also removes the root
     * background as well as hiding the image.
     */
    fun setRlRootHasImgBg(hasImgBg: Boolean) {
        if (hasImgBg) {
            ivBg!!.visibility = View.VISIBLE
        } else {
            rlRoot!!.background = null
            ivBg!!.visibility = View.GONE
        }
    }

    /**
     * Reapplies the real display size to the shared dialog, for example after rotation; the shared
     * dialog and activity must be non-null.
     */
    fun reload() {
        val lpDialog = dialog!!.window!!.attributes

        //        如果需要取准确的显示宽高，可以通过以下方式：
        val outMetrics = DisplayMetrics()
        act!!.windowManager.defaultDisplay.getRealMetrics(outMetrics)
        val widths = outMetrics.widthPixels
        val heights = outMetrics.heightPixels

        lpDialog.width = widths
        lpDialog.height = heights

        dialog!!.window!!.attributes = lpDialog
    }
}
