/*
 * Helpers that connect the hybrid WebView page to native services: JPush alias and tag
 * registration, WeChat file sharing through ShareActivity, sending picked images to JavaScript as
 * Base64, downloading a file into the external cache, and building the JSON strings that bridge
 * callbacks receive. Image sending is a chain: each image is encoded and passed to the JS handler
 * "acceptMultiImages", and the next index is sent only from inside the JS callback. Images
 * therefore arrive strictly in order, and a handler that never answers stops the chain. Download
 * results and the callback helpers share one JSON shape: "code" "1" for success or "0" for
 * failure, "message", and an optional "data".
 */
package com.icbc.axa.framework.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.util.Log
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.UriUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.icbc.axa.framework.R
import com.icbc.axa.framework.view.LoadingDialog
import com.icbc.axa.framework.wechat.ShareActivity
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.mivinia.common_module.config.APPApplication
import com.blankj.utilcode.util.ImageUtils
import com.mivinia.common_module.utils.MLog
import com.mivinia.common_module.utils.Utils
import java.io.File
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state of its own; every member lives in the companion object and is called without an
 * instance.
 */
class AppUtils {
    companion object {


        /**
         * 设置当前页面代理标识（存在则覆盖）
         * @param alias 代理渠道标识
         */
        @JvmStatic
        fun setJPushAlias(alias: String?) {
            //调用JPush API设置Alias
            JPushInterface.setAlias(APPApplication.getMyApplicationContext(), 1, alias)
        }

        /**
         * 删除当前页面代理标识（不存在忽略）
         * @param sequence 操作成功后返回的唯一标识
         */
        @JvmStatic
        fun deleteJPushAlias(sequence: Int) {
            // Unlike setJPushAlias, which always passes sequence 1, the caller chooses the
            // sequence passed to JPush here.
            JPushInterface.deleteAlias(APPApplication.getMyApplicationContext(), sequence)
        }

        /**
         * 设置当前页面标签（存在则覆盖）
         * @param tag 页面标签
         */
        @JvmStatic
        fun setJPushTag(tag: String) {
            // 拆分 Tag 并去重
            val list = tag.split(",")
            // Collecting into a HashSet drops repeated entries, so "a,b,a" registers {a, b};
            // entries are not trimmed, so "a, b" registers "a" and " b".
            val set: MutableSet<String> = HashSet()
            for (s in list) {
                set.add(s)
            }
            //调用JPush API设置Tag
            JPushInterface.setTags(APPApplication.getMyApplicationContext(), 1, set)
        }

        /**
         * 删除当前页面标签（不存在忽略）
         * @param sequence 操作成功后返回的唯一标识
         */
        @JvmStatic
        fun clearJPushTag(sequence: Int) {
            JPushInterface.cleanTags(APPApplication.getMyApplicationContext(), sequence)
        }

        /**
         * 判断当前页面是否是主体页面
         * @param url 当前H5页面地址
         */
        fun judgeCurrentIsTabPage(url: String): Boolean {
            // Matching is by substring, so any URL that contains one of these addresses, including
            // longer paths or query strings after it, counts as a tab page.
            return (url.contains("https://app.insurer.example/mcp-as/react/home")
                    || url.contains("https://app.insurer.example/mcp-as/react/productEnter")
                    || url.contains("https://app.insurer.example/mcp-as/react/message")
                    || url.contains("https://app.insurer.example/mcp-as/react/inquire")
                    || url.contains("https://app.insurer.example/mcp-as/react/my"))
        }

        @JvmStatic
        fun shareFileToWeChat(context: Context, file: File?, data: String): Boolean {
            // Returns false without starting anything when WeChat is not installed; file is
            // dereferenced with !! only on this branch, so a null file throws only when WeChat is
            // present.
            return if (Utils.isWxInstall(context)) {
                val intent = Intent(context, ShareActivity::class.java)
                // ShareActivity receives the file name, the absolute path, the fixed content type
                // "file", the caller's data and share type 1 as extras.
                intent.putExtra("file_name", file!!.name)
                intent.putExtra("file_path", file.absolutePath)
                intent.putExtra("content_type", "file")
                intent.putExtra("share_data", data)
                intent.putExtra("share_type", 1)
                context.startActivity(intent)
                true
            } else {
                false
            }
        }

        @JvmStatic
        fun callBackSelectedImgByUri(context: Context, bridgeWebView: BridgeWebView, fileUriList: List<Uri>, callback: CallBackFunction) {
            // Starts the URI-based chain at the first element; an empty list sends nothing to JS.
            sendDataToJs(context, bridgeWebView, 0, fileUriList)
        }

        @JvmStatic
        fun callBackSelectedImgByFilePath(context: Context, bridgeWebView: BridgeWebView, filePathList: List<String>, isOriginalImage: Boolean, callback: CallBackFunction) {
            // Starts the path-based chain at index 0; isOriginalImage is carried unchanged through
            // every step.
            sendDataToJs(bridgeWebView, 0, filePathList, isOriginalImage)
        }

        @JvmStatic
        private fun sendDataToJs(
                bridgeWebView: BridgeWebView,
                index: Int,
                filePathList: List<String>,
                isOriginalImage: Boolean
        ) {
            Log.d("是否使用原图", "sendDataToJs: $isOriginalImage")
            // The chain ends once index reaches the list size, so a two-image list makes exactly
            // two handler calls.
            if (index < filePathList.size) {
                // The shadowing var is captured by the callback object below, so index++ there
                // advances this local before the next call.
                var index = index
                val json = JSONObject()
                try {
                    val file = File(filePathList[index])
                    // File.length returns 0 for a missing or empty file, so such an entry skips
                    // decoding and is sent as "{}" with no count.
                    if (file.length() > 0) {
                        val bitmap = BitmapFactory.decodeFile(filePathList[index])
                        // The original-image flag bypasses the size check, so large files are sent
                        // uncompressed.
                        if (isOriginalImage) {
                            json.put("image", Base64Utils.bitmapToBase64(bitmap))
                        } else if (file.length() / 1024 > 2048) {
                            // The branch above uses integer KiB: 2,098,175 bytes gives 2048 and is
                            // sent as-is, while 2,098,176 gives 2049 and is recompressed by
                            // quality toward 1,048,576 bytes.
                            val compressedBitmap = ImageUtils.bytes2Bitmap(ImageUtils.compressByQuality(bitmap, 1024L * 1024))
                            json.put("image", Base64Utils.bitmapToBase64(compressedBitmap))
                        } else {
                            json.put("image", Base64Utils.bitmapToBase64(bitmap))
                        }
                        // count is the total list size and is the same in every message, not the
                        // position of this image.
                        json.put("count", filePathList.size)
                    }
                    // 每次 JS 回调后发送下一张图片
                    sendDataToJs(bridgeWebView, "acceptMultiImages", json.toString(), object : CallBackFunction {
                        override fun onCallBack(data: String?) {
                            // Advancing here, inside the JS reply, is what keeps images in order.
                            index++
                            sendDataToJs(bridgeWebView, index, filePathList, isOriginalImage)
                        }
                    })
                } catch (e: Exception) {
                    // json holds only what was put before the exception, so a failed decode
                    // usually sends "{}".
                    e.printStackTrace()
                    // 读取失败的图片不带数据发送，再发送下一张
                    sendDataToJs(bridgeWebView, "acceptMultiImages", json.toString(), object : CallBackFunction {
                        override fun onCallBack(data: String?) {
                            // No shared counter changes on this path, so index + 1 is passed
                            // directly.
                            sendDataToJs(bridgeWebView, index + 1, filePathList, isOriginalImage)
                        }
                    })
                }
            }
        }

        @JvmStatic
        fun sendDataToJs(context: Context, bridgeWebView: BridgeWebView, index: Int, fileUriList: List<Uri>) {
            // URI variant: it has no original-image option, so the size check always applies.
            if (index < fileUriList.size) {
                var index = index
                val json = JSONObject()
                try {
                    // use closes the stream after decoding; a null stream from the resolver throws
                    // at !!, and the catch turns that into an empty message.
                    val bitmap = context.contentResolver.openInputStream(fileUriList[index])!!.use { BitmapFactory.decodeStream(it) }
                    // The byte size for the 2048 KiB threshold comes from the file that UriUtils
                    // resolves, not from the decoded bitmap.
                    val dest = UriUtils.uri2File(fileUriList[index])
                    if (dest.length() / 1024 > 2048) {
                        val compressedBitmap = ImageUtils.bytes2Bitmap(ImageUtils.compressByQuality(bitmap, 1024L * 1024))
                        json.put("image", Base64Utils.bitmapToBase64(compressedBitmap))
                    } else {
                        json.put("image", Base64Utils.bitmapToBase64(bitmap))
                    }
                    json.put("count", fileUriList.size)
                    // 每次 JS 回调后发送下一张图片
                    sendDataToJs(bridgeWebView, "acceptMultiImages", json.toString(), object : CallBackFunction {
                        override fun onCallBack(data: String?) {
                            // Advances the captured index so the next call sends the following
                            // URI.
                            index++
                            sendDataToJs(context, bridgeWebView, index, fileUriList)
                        }
                    })
                } catch (e: Exception) {
                    // Hands the current index, wrapped in an IntRef, to SendDataToJsCallback
                    // together with the context, WebView and list.
                    e.printStackTrace()
                    // 读取失败的图片不带数据发送，再发送下一张
                    sendDataToJs(bridgeWebView, "acceptMultiImages", json.toString(), SendDataToJsCallback(Ref.IntRef().apply { element = index }, context, bridgeWebView, fileUriList))
                }
            }
        }

        @JvmStatic
        fun sendDataToJs(bridgeWebView: BridgeWebView, functionName: String, data: String, callback: CallBackFunction) {
            // Every JS message goes through here; callback receives whatever the JS handler
            // replies.
            bridgeWebView.callHandler(functionName, data, callback)
        }

        @JvmStatic
        fun isTablet(context: Context): Boolean { // 判断是不是平板
            // Infix and binds tighter than >=, so the masked size is compared: large and xlarge
            // screens count as tablets.
            return context.resources.configuration
                    .screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        /**
         * 下载PDF文件
         * @param context Context上下文
         * @param fileName 文件名称
         * @param fileUrl 文件路径
         * @param function jsBrigeWebView的CallBackFunction
         */
        @JvmStatic
        fun downloadPDFFile(context: Activity, fileName: String, fileUrl: String, function: CallBackFunction) {
            // The dialog is shown in pending and dismissed by the terminal listener events below.
            val loadDialog = LoadingDialog.createDialog(context, false)
            val downloadFileDir = File(context.externalCacheDir.toString() + "/download/" + fileName)
            val downloadBaseDir = File(context.externalCacheDir.toString() + "/download")
            // Canonical paths reject names that escape the download folder; for example "../x.pdf"
            // fails with download_error before any network request.
            if (!downloadFileDir.canonicalPath.startsWith(downloadBaseDir.canonicalPath + File.separator)) {
                failCallBack(function, context.getString(R.string.download_error))
                return
            }
            // An existing file with the same name is deleted first, so the new download replaces
            // it.
            if (downloadFileDir.exists()) {
                downloadFileDir.delete()
            }
            FileDownloader.setup(context)
            // The false argument makes FileDownloader treat the path as the target file rather
            // than a directory.
            FileDownloader.getImpl().create(fileUrl).setPath(context.externalCacheDir.toString() + "/download/" + fileName, false).setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    // !! throws here if createDialog returned null.
                    loadDialog!!.show()
                    MLog.e("pending", "pending")
                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
                override fun completed(task: BaseDownloadTask) {
                    loadDialog!!.dismiss()
                    MLog.e("completed", "completed")
                    Toast.makeText(context, "下载完成！", Toast.LENGTH_SHORT).show()
                    val msg = context.getString(R.string.download_success)
                    // The literal "" is a String, so the String? overload is chosen and "data" is
                    // sent as an empty string.
                    successCallBack(function, "", msg)
                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    loadDialog!!.dismiss()
                    MLog.e("paused", "paused")
                    // A paused download reaches JS as a failure with code "0".
                    val msg = context.getString(R.string.download_pause)
                    failCallBack(function, msg)
                }

                override fun error(task: BaseDownloadTask, e: Throwable) {
                    loadDialog!!.dismiss()
                    val msg = context.getString(R.string.download_error)
                    Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show()
                    failCallBack(function, msg)
                }

                // warn only dismisses the dialog; JS receives no result for this event.
                override fun warn(task: BaseDownloadTask) {
                    loadDialog!!.dismiss()
                    MLog.e("warn", "warn")
                }

                override fun blockComplete(task: BaseDownloadTask) {
                    MLog.e("blockComplete", "blockComplete")
                    loadDialog!!.dismiss()
                }

                override fun retry(task: BaseDownloadTask, ex: Throwable, retryingTimes: Int, soFarBytes: Int) {
                    MLog.e("retry", "retry")
                    loadDialog!!.dismiss()
                }

                override fun connected(task: BaseDownloadTask, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                    MLog.e("connected", "connected")
                }
            }).start()
        }

        @JvmStatic
        fun failCallBack(function: CallBackFunction, msg: String) {
            val json = JSONObject()
            try {
                // The code is the string "0", not a number; success uses "1".
                json.put("code", "0")
                json.put("message", msg)
                val callBackData = json.toString()
                MLog.e("callBackData:", callBackData)
                function.onCallBack(json.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun successCallBack(function: CallBackFunction, data: Any?, msg: String) {
            val json = JSONObject()
            try {
                json.put("code", "1")
                json.put("message", msg)
                // A null data leaves the "data" key out entirely.
                if (data != null) {
                    json.put("data", data)
                }
                val callBackData = json.toString()
                MLog.e("callBackData:", callBackData)
                function.onCallBack(json.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun successCallBack(function: CallBackFunction, data: String?, msg: String) {
            val json = JSONObject()
            try {
                json.put("code", "1")
                json.put("message", msg)
                // org.json removes a key whose value is put as null, so a null data is also
                // omitted here, matching the Any? overload.
                json.put("data", data)
                val callBackData = json.toString()
                MLog.e("callBackData:", callBackData)
                function.onCallBack(json.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * 判断是否开启了GPS
         */
        @JvmStatic
        fun checkGPSIsOpen(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    ?: return false
            // Only the "gps" provider is checked, so network-based location being on still gives
            // false.
            return locationManager.isProviderEnabled("gps")
        }




        /**
         * 获取渠道状态
         */
        @JvmStatic
        fun getAgentChannel(): String {
            // Always returns the same fixed value and reads no state.
            return "010"
        }


    }


}
