/*
 * Base Application that keeps a static reference to itself and tracks the activities registered
 * through addActivity, so exitSystem can finish them all. At startup it installs a crash handler.
 * That handler writes each uncaught exception to a file in the app's external logs directory, then
 * passes the exception to the handler that was installed before.
 */
package com.mivinia.common_module.config

import android.app.Activity
import android.app.Application
import android.content.Context
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 描述: 公共Application，管理打开的Activity，并把崩溃信息写入 logs 目录（设置页的日志反馈会发送）
 */
open class APPApplication : Application() {
    private val activityList = ArrayList<Activity>()

    companion object {
        private var instance: APPApplication? = null

        @JvmStatic
        fun getInstance(): APPApplication {
            // Throws NullPointerException if called before onCreate has stored the instance.
            return instance!!
        }

        @JvmStatic
        fun getMyApplicationContext(): Context {
            return instance!!.applicationContext
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initCrashHandler()
    }

    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    /**
     * 关闭所有打开的Activity
     */
    fun exitSystem() {
        // Only activities added through addActivity are finished; the list is emptied afterwards.
        activityList.forEach { it.finish() }
        activityList.clear()
    }

    /**
     * 未捕获异常：写入 logs/crash-时间.log，再交给原来的处理器
     */
    private fun initCrashHandler() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
            try {
                // A failure while writing the log is printed and swallowed, so the earlier handler
                // still receives the crash.
                writeCrashLog(thread, ex)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            defaultHandler?.uncaughtException(thread, ex)
        }
    }

    private fun writeCrashLog(thread: Thread, ex: Throwable) {
        // Nothing is written when the external files directory is unavailable. Names go down to
        // the second, so a second crash within the same second overwrites the first file.
        val logDir = getExternalFilesDir("logs") ?: return
        val now = Date()
        val stackTrace = StringWriter()
        ex.printStackTrace(PrintWriter(stackTrace))
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(now)
        val fileName = "crash-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(now) + ".log"
        File(logDir, fileName).writeText("time: $time\nthread: ${thread.name}\n\n$stackTrace")
    }
}
