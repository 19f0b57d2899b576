/*
 * Downloads a file from an http or https URL into the app's external cache and reports the result
 * through a DownloadCallback. download() checks the URL and builds a timestamped path. It then
 * either reports an existing file right away or calls startDownload, which shows an indeterminate
 * ProgressDialog and starts a FileDownloader task. The task's listener posts numbered messages to
 * handler, which updates or dismisses the dialog, and calls the callback on completion, pause or
 * error. The handler binds to the constructing thread's Looper, so the object must be built on a
 * thread that has one.
 */
package com.mivinia.common_module.filedownloader

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.mivinia.common_module.R
import com.mivinia.common_module.utils.MLog
import java.io.File

class DownloadFileUtil(context: Context, url: String, callback: DownloadCallback) {
    /**
     * Null until startDownload shows it; handler dereferences it safely only because messages come
     * from the listener registered after the dialog is shown.
     */
    private var m_Dialog: ProgressDialog? = null
    private var mContext: Context? = null
    private var fileUrl: String? = null
    private var downloadCallback: DownloadCallback? = null

    init {
        mContext = context
        downloadCallback = callback
        fileUrl = url
    }

    fun download() {
        if (!TextUtils.isEmpty(fileUrl)&&(fileUrl!!.contains("http://")||fileUrl!!.contains("https://"))) {
            val slashIndex = fileUrl!!.lastIndexOf("/")
            // The part from the last slash onward, slash included, follows the current millis; for
            // example ".../img/a.png" yields the timestamp followed by "/a.png".
            val fileName = System.currentTimeMillis().toString() + fileUrl!!.substring(if (slashIndex > 0) slashIndex else 0)
            val sdCardPath: String = mContext!!.externalCacheDir.toString() + "/download/"
            val downloadDir: File = File(sdCardPath)
            downloadDir.mkdirs()
            val filePath = sdCardPath + fileName
            //判断该文件是否下载完成
            var isFinish = File(filePath).exists()
            if (isFinish) {
                downloadCallback!!.onSuccess(mContext!!.getString(R.string.common_base_download_success), filePath)
                return
            }

            //文件未下载完成，启动文件下载服务
            startDownload(filePath)
        } else {
            //获取下载链接失败
            downloadCallback!!.onFail(mContext!!.getString(R.string.common_base_download_error_illegal_link))
        }
    }

    /**
     * Maps codes to dialog text: 11 pending, 12 connected, 13 progress, 14 completed, 15 paused,
     * 16 error. The last three also dismiss the dialog, and other codes are ignored.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            //初始化进度条
            if (msg.what === 11) {
                m_Dialog!!.setMessage(mContext!!.getString(R.string.common_base_initing))
            } else if (msg.what === 12) {
                m_Dialog!!.setMessage(mContext!!.getString(R.string.common_base_link_success))
            } else if (msg.what === 13) {
                m_Dialog!!.setMessage(mContext!!.getString(R.string.common_base_downloading))
            }
            else if (msg.what === 14) {
                m_Dialog!!.setMessage(mContext!!.getString(R.string.common_base_download_success))
                m_Dialog!!.dismiss()
            }
            else if (msg.what === 15) {
                m_Dialog!!.setMessage(mContext!!.getString(R.string.common_base_download_pause))
                m_Dialog!!.dismiss()
            }
            else if (msg.what === 16) {
                m_Dialog!!.setMessage(mContext!!.getString(R.string.common_base_download_error))
                m_Dialog!!.dismiss()
            }
        }
    }

    private fun startDownload(filePath: String) {
        m_Dialog = ProgressDialog.show(mContext,
                mContext!!.getString(R.string.common_base_downloading),
                mContext!!.getString(R.string.common_base_downloading_txt), true)
        // setup runs before getImpl on every download so the library is initialised with this
        // context.
        FileDownloader.setup(mContext)
        // Passing false marks filePath as a file path rather than a directory.
        FileDownloader.getImpl().create(fileUrl).setPath(filePath, false)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    //等待下载 pending
                    sendMsg(11)
                    MLog.e("pending", "pending")
                    MLog.e("task isReusedOldFile", "boolean:" + task!!.isReusedOldFile)
                }

                override fun connected(
                    task: BaseDownloadTask?,
                    etag: String?,
                    isContinue: Boolean,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    //IDownloadTask.ETAG etag 标识
                    //IDownloadTask.CONTINUE 是否续传
                    //IDownloadTask.SOFAR_BYTES 已下载的数据（byte）
                    //IDownloadTask.TOTAL_BYTES 总的数据（byte）
                    sendMsg(12)
                    MLog.e("connected", "connected")
                }

                // Fires repeatedly and resends 13 each time, so the dialog never shows byte
                // counts; those only go to the log.
                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    //IDownloadTask.SOFAR_BYTES 已下载的数据（byte）
                    //IDownloadTask.TOTAL_BYTES 文件大小
                    sendMsg(13)
                    MLog.e("下载进度：", "$soFarBytes/$totalBytes")
                }

                override fun warn(task: BaseDownloadTask?) {
                    //在完成整个下载前，完成已经完成的同一url与path的任务
                    MLog.e("warn", "warn")
                }

                // A pause is reported to the caller as a failure carrying the pause message.
                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    sendMsg(15)
                    MLog.e("paused", "paused")
                    downloadCallback!!.onFail(mContext!!.getString(R.string.common_base_download_pause))
                }

                override fun completed(task: BaseDownloadTask?) {
                    sendMsg(14)
                    Log.e("completed", "completed")
                    downloadCallback!!.onSuccess(
                        mContext!!.getString(R.string.common_base_download_success),
                        filePath
                    )
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    sendMsg(16)
                    MLog.e("error", "error")
                    downloadCallback!!.onFail(mContext!!.getString(R.string.common_base_download_error))
                }
            }).start()
    }

    /**
     * Routing through handler runs the dialog updates on the handler's Looper thread, whatever
     * thread the listener is called on.
     */
    private fun sendMsg(msgwhat: Int) {
        val msg = Message()
        msg.what = msgwhat
        handler.sendMessage(msg)
    }
}
