/*
 * Shares content from the launching intent to WeChat, either to a chat or to the timeline.
 * onCreate reads the "share_type" extra and either shows a bottom-sheet chooser or goes straight
 * to a scene. Both routes set shareType and then call getShareData, which parses the "share_data"
 * JSON into the title, link, description and image URL fields. getBitmapByNet then fetches the
 * thumbnail through Volley, and its callbacks send either a file message or a webpage message
 * through the shared MainApplication.mIWXAPI, using shareType as the scene. The activity finishes
 * when the chooser is dismissed, after a webpage share or a failed image load, or when the file
 * extras are missing.
 */
package com.icbc.axa.framework.wechat

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.ImageRequest
import com.blankj.utilcode.util.UriUtils
import com.icbc.axa.framework.R
import com.icbc.axa.framework.activity.MainApplication
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.mivinia.common_module.volley.VolleyUtil

import java.io.ByteArrayOutputStream
import java.io.File

import org.json.JSONException
import org.json.JSONObject

class ShareActivity : AppCompatActivity() {

    /**
     * Passed unchanged as the request scene, so 0 targets a chat and 1 the timeline, matching the
     * two chooser entries.
     */
    private var shareType:Int = 0//0:朋友；1：朋友圈
    var type = 0

    /**
     * Serves both as the maximum decode size for the Volley image request and as the exact size
     * the thumbnail is rescaled to before encoding.
     */
    private val imgWidth = 100
    private val imgHeight = 100
    private val text = ""//分享内容
    private var titleText = ""
    private var webDesc = ""
    private var webUrl = ""
    private var imgUrl = ""//网络图片地址
    /**
     * Set only by the image request's error listener. When it is true the share methods skip the
     * thumbnail and send thumbData as null, so they never dereference the missing bitmap.
     */
    private var imgIsNll = false//网络图片出错

    //分享列表
    fun initPopWindow(){
        // Builds a dialog with chat, timeline and cancel entries. Each share entry sets shareType
        // before calling getShareData, so the scene is fixed before the request is built.
        val dlg = Dialog(this,R.style.share_dialog)
        //加载Dialog上要显示的内容
        val view = LayoutInflater.from(this).inflate(R.layout.share_popwindow, null)
        val layout_friends = view.findViewById<LinearLayout>(R.id.layout_menu_friends)
        val layout_timeline = view.findViewById<LinearLayout>(R.id.layout_menu_timeline)
        val layout_cancel = view.findViewById<RelativeLayout>(R.id.layout_cancel)
        layout_friends.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v:View) {
                shareType = 0
                getShareData()
                dlg.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        layout_timeline.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v:View) {
                shareType = 1
                getShareData()
                dlg.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        layout_cancel.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v:View) {
                dlg.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        // Every way the dialog closes finishes this activity: the cancel entry, a tap outside, or
        // the dismiss that follows a share choice.
        dlg.setOnDismissListener {
            finish()
        }
        dlg.setContentView(view)
        dlg.setCanceledOnTouchOutside(true)
        //获取对象
        val layoutParams = dlg.window!!.attributes
        // The width is widened to match the parent through the window attributes, and the gravity
        // then pins the sheet to the bottom of the screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        dlg.window!!.attributes = layoutParams
        dlg.window!!.setGravity(Gravity.BOTTOM)
        dlg.show()
    }

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_layout)
        // Portrait is requested on every SDK level except 26 (Build.VERSION_CODES.O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        // A value of 0 shows the chooser, 1 shares straight to a chat and 2 straight to the
        // timeline. Any other value matches no branch, so nothing is shared and the activity stays
        // open.
        val icbcShareEvent = intent.getIntExtra("share_type", 0)
        when (icbcShareEvent) {
            0->//列表
                initPopWindow()
            1->{
                shareType = 0
                getShareData()
            }
            2->{
                shareType = 1
                getShareData()
            }
        }
    }

    /**
     * 解析json数据,title、url、desc、imgUrl
     */
    private fun getShareData() {
        try {
            Log.e ("share_string", "data:" + intent.getStringExtra("share_data"))
            // optString yields an empty string for any missing key, so an incomplete payload still
            // goes ahead with blanks. Malformed JSON throws JSONException, which is logged, and no
            // request is made.
            val data = JSONObject(intent.getStringExtra("share_data"))
            titleText = data.optString("title")
            webUrl = data.optString("link")
            webDesc = data.optString("desc")
            imgUrl = data.optString("imgUrl")
            Log.e("share_data", "title" + titleText + "\nwebUrl" + webUrl + "\nwebDesc" + webDesc + "\nimgUrl" + imgUrl)
            getBitmapByNet()
        } catch (e: JSONException) {
            e.printStackTrace()
            Log.e("jkf", "getShareData: " + e.message);
        }
    }

    /**
     * 加载网络图片到分享图标
     * 并执行分享
     */
    private fun getBitmapByNet() {
        // These extras are read before the request so that both callbacks see the same values. A
        // content_type of "file" selects a file share; any other value, including null, selects a
        // webpage share.
        val contentType = intent.getStringExtra("content_type")
        val fileName = intent.getStringExtra("file_name")
        val filePath = intent.getStringExtra("file_path")

        // ImageRequest decodes the image to at most imgWidth by imgHeight, and the share runs
        // inside whichever listener Volley calls.
        val request = ImageRequest(imgUrl,
                Response.Listener { response ->
                    if ("file" == contentType) {
                        // A file share needs both the name and the path; if either is missing, it
                        // shows the failure toast and finishes without sending.
                        if (fileName.isNullOrEmpty() || filePath.isNullOrEmpty()) {
                            Toast.makeText(this@ShareActivity, R.string.share_fail, Toast.LENGTH_SHORT).show()
                            finish()
                            return@Listener
                        }
                        shareFile(response, fileName!!, filePath!!)
                    } else {
                        doShareUrl(response)
                    }
                },
                imgWidth, imgHeight,
                Bitmap.Config.ARGB_8888,
                Response.ErrorListener {
                    // The flag is set first, so the share methods below send no thumbnail instead
                    // of touching the absent bitmap.
                    imgIsNll=true
                    if ("file" == contentType) {
                        if (fileName.isNullOrEmpty() || filePath.isNullOrEmpty()) {
                            Toast.makeText(this@ShareActivity, R.string.share_fail, Toast.LENGTH_SHORT).show()
                            finish()
                            return@ErrorListener
                        }
                        shareFile(null, fileName!!, filePath!!)
                    } else {
                        doShareUrl(null)
                    }
                    // shareFile does not finish the activity itself, so on this path this call is
                    // what closes it after a file share.
                    finish()
                })

        // Nothing is shared until one of the listeners above runs.
        VolleyUtil.addMethod(request)
    }

    /**
     * 分享文件
     * @param fileName 文件名
     * @param filePath 文件路径
     */
    private fun shareFile(thumbData: Bitmap?, fileName: String, filePath: String) {
        // The content length limit is 1024 * 1024 * 10 = 10,485,760 bytes.
        val fileObj = WXFileObject()
        //设置文件大小
        fileObj.setContentLengthLimit(1024 * 1024 * 10)
        //设置文件路径（Android7.0以上注意添加权限）

        if (MainApplication.mIWXAPI!!.wxAppSupportAPI >= 0x27000D00 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This branch applies when the API level reported by mIWXAPI is at least 0x27000D00
            // and the device runs SDK 24 or later. The file is then passed as a content URI
            // string, with read access granted by getFileUri; otherwise the raw filesystem path is
            // passed.
            fileObj.setFilePath(getFileUri(this@ShareActivity, File(filePath)))//微信版本支持且Android版本在24以上
        } else
            fileObj.setFilePath(filePath)

        val msg = WXMediaMessage()
        msg.mediaObject = fileObj
        msg.mediaTagName = fileName
        // The title always ends in ".pdf": "Policy" becomes "Policy.pdf", while "Policy.pdf" is
        // kept as is.
        if(titleText.endsWith(".pdf")) {
            msg.title = titleText
        }else{
            msg.title=titleText+".pdf"
        }
        msg.description = webDesc
        // thumbData!! relies on imgIsNll staying false only on the success path, where a bitmap
        // was delivered. The rescale to 100 by 100 ignores the aspect ratio, and the scaled copy
        // is recycled after PNG encoding.
        if(!imgIsNll) {
            var newBitmap:Bitmap= Bitmap.createScaledBitmap(thumbData!!, imgWidth, imgHeight, true)
            msg.thumbData = bmpToByteArray(newBitmap, true)
        }else{
            msg.thumbData=null
        }
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("file")
        req.message = msg
        // 0 sends to a chat and 1 to the timeline, as chosen in onCreate or the dialog.
        req.scene = shareType
        MainApplication.mIWXAPI!!.sendReq(req)
    }

    /**
     * Text分享
     */
    private fun doShareText() {
        val txtObj = WXTextObject()
        txtObj.text = text

        val msg = WXMediaMessage()
        msg.mediaObject = txtObj
        msg.title = titleText
        msg.description = webDesc
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text")
        req.message = msg
        req.scene = shareType
        MainApplication.mIWXAPI!!.sendReq(req)
        finish()
    }

    /**
     * 微信分享网页
     */
    private fun doShareUrl(thumbData: Bitmap?) {
        //分享跳转链接
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webUrl
        val msg = WXMediaMessage(webpage)
        msg.title = titleText//分享标题
        msg.description = webDesc//分享描述
        if(!imgIsNll) {//分享缩略图
            // Uses the same thumbnail handling as shareFile; the link, title and description come
            // from the parsed JSON.
            var newBitmap:Bitmap= Bitmap.createScaledBitmap(thumbData!!, imgWidth, imgHeight, true)
            msg.thumbData = bmpToByteArray(newBitmap, true)
        }else{
            msg.thumbData=null
        }
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = shareType
        MainApplication.mIWXAPI!!.sendReq(req)
        // A webpage share finishes right after sending, on both the success and the error path.
        finish()
    }

    /**
     * 微信分享图片
     * 图片来自本地
     */
    private fun doShareImg() {
        val bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        val imgObj = WXImageObject(bmp)

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        var newBitmap:Bitmap= Bitmap.createScaledBitmap(bmp, imgWidth, imgHeight, true) //设置缩略图
        bmp.recycle()
        msg.thumbData = bmpToByteArray(newBitmap, true)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = shareType
        MainApplication.mIWXAPI!!.sendReq(req)
        finish()
    }

    private fun buildTransaction(type: String?): String {
        // Appends the current time in milliseconds to the type, so "file" at 1234 ms gives
        // "file1234"; a null type yields only the digits.
        return type?.run{type+System.currentTimeMillis()}?:System.currentTimeMillis().toString()
    }

    /**
     * 将File转换成Uri，并授予微信读取权限
     * @param context
     * @param file 文件
     */
    fun getFileUri(context: Context, file: File?): String? {
        // Returns null when the file is null or absent. Otherwise it converts the file with
        // UriUtils.file2Uri, grants the "com.tencent.mm" package read permission on that URI, and
        // returns the URI's string form.
        return if (file != null && file.exists()) {
            var uri: Uri = UriUtils.file2Uri(file)
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri.toString()
        } else null
    }

    companion object {
        private val THUMB_SIZE = 100

        /**
         * Encodes the bitmap as PNG, where the quality argument of 100 has no effect because PNG
         * is lossless. When needRecycle is true the bitmap is recycled right after compression, so
         * callers must not reuse it. The bytes are copied out before the stream is closed, and a
         * failing close is only logged.
         */
        fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
            val output = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
            if (needRecycle) {
                bmp.recycle()
            }
            val result = output.toByteArray()
            try {
                output.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result
        }
    }
}
