/*
 * Logs at error level and turns a null message into the text "null".
 */
package com.mivinia.common_module.utils

import android.util.Log

/**
 * 描述: 日志工具类
 */
class MLog {
    companion object {
        @JvmStatic
        fun e(tag: String?, msg: String?) {
            Log.e(tag, msg ?: "null")
        }
    }
}
