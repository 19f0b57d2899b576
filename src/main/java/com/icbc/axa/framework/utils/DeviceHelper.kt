/*
 * Two heuristic device checks based only on system build properties and the file system.
 * isRootSystem reports true on test-keys builds or when any listed su path exists. isEmulator
 * matches build strings against known emulator markers.
 */
package com.icbc.axa.framework.utils

import android.content.Context
import android.os.Build
import java.io.File

/**
 * 描述: 设备安全检查（root、模拟器）
 */
class DeviceHelper {
    companion object {
        //su 常见的存放位置
        private val SU_PATHS = arrayOf(
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/vendor/bin/su"
        )

        /**
         * 是否root：系统路径下存在su，或系统用test-keys签名
         */
        @JvmStatic
        fun isRootSystem(context: Context): Boolean {
            // Build.TAGS can be null, so it falls back to an empty string, which cannot contain
            // test-keys.
            val tags = Build.TAGS ?: ""
            if (tags.contains("test-keys")) {
                return true
            }
            // Returns at the first listed path that exists; a path that does not exist just yields
            // false and the loop moves on.
            for (path in SU_PATHS) {
                if (File(path).exists()) {
                    return true
                }
            }
            return false
        }

        /**
         * 是否运行在模拟器上：根据系统Build信息判断
         */
        @JvmStatic
        fun isEmulator(context: Context): Boolean {
            val fingerprint = Build.FINGERPRINT ?: ""
            val model = Build.MODEL ?: ""
            val manufacturer = Build.MANUFACTURER ?: ""
            val brand = Build.BRAND ?: ""
            val device = Build.DEVICE ?: ""
            val product = Build.PRODUCT ?: ""
            val hardware = Build.HARDWARE ?: ""
            // A single match is enough. Null build fields were already replaced with empty
            // strings, which match none of the prefixes or substrings. Brand and device must both
            // start with generic for that pair to count, and all comparisons are case-sensitive,
            // so Generic does not match.
            return fingerprint.startsWith("generic")
                    || fingerprint.contains("emulator")
                    || fingerprint.contains("vbox")
                    || model.contains("google_sdk")
                    || model.contains("Emulator")
                    || model.contains("Android SDK built for x86")
                    || manufacturer.contains("Genymotion")
                    || (brand.startsWith("generic") && device.startsWith("generic"))
                    || product == "sdk"
                    || product == "google_sdk"
                    || product.startsWith("sdk_gphone")
                    || hardware.contains("goldfish")
                    || hardware.contains("ranchu")
        }
    }
}
