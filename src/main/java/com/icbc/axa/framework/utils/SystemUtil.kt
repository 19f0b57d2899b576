/*
 * Returns the raw Build.BRAND and Build.MODEL strings from the system build properties, without
 * formatting or null handling.
 */
package com.icbc.axa.framework.utils

import android.os.Build

/**
 * 描述: 系统信息
 */
class SystemUtil {
    companion object {

        /**
         * 手机厂商
         */
        @JvmStatic
        fun getDeviceBrand(): String {
            return Build.BRAND
        }

        /**
         * 手机型号
         */
        @JvmStatic
        fun getSystemModel(): String {
            return Build.MODEL
        }
    }
}
