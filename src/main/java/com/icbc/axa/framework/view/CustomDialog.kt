/*
 * Builds a confirm/cancel alert dialog from a fixed layout and sizes it relative to the screen.
 * The Builder's setters only record the title, message, button labels, listeners and cancel flags;
 * create() reads them all at once, inflates the layout, fills it in and sets the window width, so
 * setters must run before create(). The Builder makes a single dialog instance when it is
 * constructed, and create(), show(), dismiss() and reload() all act on that instance. Each button
 * click runs the caller's listener, then closes the dialog, then reports the click to the tracking
 * helper.
 */
package com.icbc.axa.framework.view

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.icbc.axa.framework.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.mivinia.common_module.utils.MLog

class CustomDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(private val mContext: Context) {
        // Created eagerly with the alert theme, so each Builder owns exactly one dialog and every
        // later call works on it.
        val dialog = CustomDialog(mContext, R.style.common_dialog_alert) // 在这里传入主题style
        private var title: String? = null
        private var message: String? = null
        private var inputTxt: String? = null
        private var positiveButtonText: String? = null
        private var negativeButtonText: String? = null

        // Defaults: cancelable, closes on outside touch, and shows the cancel button unless a
        // setter turns these off.
        private var cancelalbe = true
        private var canceledOnTouchOutside = true
        // Read in create() to show or hide both the negative button and its divider.
        private var showCancelBtn = true
        // Assigned in create() but not read afterwards in this file.
        private var tvTitle: View? = null

        private var layout: View? = null
        private var negativeButtonClickListener: View.OnClickListener? = null

        private var positiveButtonClickListener: View.OnClickListener? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setShowCancelBtn(showCancelBtn: Boolean): Builder {
            this.showCancelBtn = showCancelBtn
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelalbe = cancelable
            return this
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            this.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }


        /**
         * Set the Dialog button text and button click listener
         *
         * @param positiveButtonText:     button text
         * @param listener:               button click listener
         */
        fun setPositiveButton(positiveButtonText: String,
                              listener: View.OnClickListener): Builder {
            this.positiveButtonText = positiveButtonText
            this.positiveButtonClickListener = listener
            return this
        }

        /**
         * Set the Dialog button text and button click listener
         *
         * @param negativeButtonText:     button text
         * @param listener:               button click listener
         */
        fun setNegativeButton(negativeButtonText: String,
                              listener: View.OnClickListener): Builder {
            this.negativeButtonText = negativeButtonText
            this.negativeButtonClickListener = listener
            return this
        }

        // Builds the dialog through create() and shows it in one call.
        fun show(): CustomDialog {
            val dialog = create()
            dialog.show()
            return dialog
        }

        // Closes the builder's dialog; the two button handlers also call this.
        fun dismiss() {
            dialog.dismiss()
        }

        fun create(): CustomDialog {
            val inflater = mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // Inflated with no parent, so the layout params are supplied by addContentView and
            // setContentView below.
            layout = inflater.inflate(R.layout.custom_dialog_layout, null)
            tvTitle = layout!!.findViewById<View>(R.id.tv_title)

            dialog.addContentView(layout!!, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))

            // positive button
            layout!!.findViewById<View>(R.id.btn_positive)
                    .setOnClickListener { v ->
                        positiveButtonClickListener?.onClick(v)
                        // The dialog closes after every click, whatever the listener does, and the
                        // listener runs first while the dialog is still open.
                        dismiss()
                        // The click is reported to the tracking helper only after the dialog has
                        // been dismissed.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }
            // negative button
            layout!!.findViewById<View>(R.id.btn_negative)
                    .setOnClickListener { v ->
                        negativeButtonClickListener?.onClick(v)
                        dismiss()
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }

            if (title != null) {
                (layout!!.findViewById(R.id.tv_title) as TextView).text = title
            }

            // Replaces the literal four-character text backslash-n-backslash-n with one real
            // newline. For example, message text a\n\nb is shown as "a", then a line break, then
            // "b".
            if (message != null) {
                (layout!!.findViewById(R.id.tv_msg) as TextView).text = message!!.replace("\\n\\n", "\n")
            }

            // set the positive button text
            if (positiveButtonText != null) {
                (layout!!.findViewById(R.id.btn_positive) as Button)
                        .text = positiveButtonText
            } else {
                (layout!!.findViewById(R.id.btn_positive) as Button)
                        .text = mContext.getString(R.string.confirm)
            }



            // set the negative button text
            if (negativeButtonText != null) {
                (layout!!.findViewById(R.id.btn_negative) as Button)
                        .text = negativeButtonText
            } else {
                (layout!!.findViewById(R.id.btn_negative) as Button)
                        .text = mContext.getString(R.string.cancel)
            }

            // GONE removes the negative button and divider from the layout instead of only hiding
            // them.
            layout!!.findViewById<View>(R.id.btn_negative).visibility = if (showCancelBtn) View.VISIBLE else View.GONE
            layout!!.findViewById<View>(R.id.view_divider).visibility = if (showCancelBtn) View.VISIBLE else View.GONE

            // Makes the inflated layout the dialog's whole content, replacing what addContentView
            // attached.
            dialog.setContentView(layout!!)
            dialog.setCancelable(cancelalbe)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)

            val window = dialog.window
            // Clears the flag that inverts how this window interacts with the input method, so
            // that interaction follows the window's normal focusability.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            val outMetrics = DisplayMetrics()
            (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(outMetrics)
            // Uses the shorter screen side so the width stays the same in portrait and landscape.
            // For example, a 1080x2340 display gives 1080, and 0.8 of that is 864 px.
            val width = outMetrics.widthPixels.coerceAtMost(outMetrics.heightPixels)//获取屏幕的宽或者高
            val params = dialog.window?.attributes
            params?.width = (0.8 * width).toInt() //宽度占屏幕的百分比
            dialog.window?.attributes = params

            return dialog
        }

        // Recomputes the same 80% width on the dialog's current window, for use after the display
        // changes. It updates only the width and logs the raw display width.
        fun reload() {
            val outMetrics = DisplayMetrics()
            (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(outMetrics)
            val width = outMetrics.widthPixels.coerceAtMost(outMetrics.heightPixels)//获取屏幕的宽或者高
            MLog.e("outMetrics", "width:${outMetrics.widthPixels}")

            val params = dialog.window?.attributes
            params?.width = (0.8 * width).toInt() //宽度占屏幕的百分比
            dialog.window?.attributes = params
        }
    }
}
