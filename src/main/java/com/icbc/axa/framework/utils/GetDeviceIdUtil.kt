/*
 * Returns a device identifier that stays the same across calls: the system ANDROID_ID when it is
 * available, otherwise a random UUID created once and kept through SPUtil under device_uuid.
 */
package com.icbc.axa.framework.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import com.mivinia.common_module.utils.SPUtil
import java.util.UUID

class GetDeviceIdUtil {
    companion object {
        //取不到ANDROID_ID时生成并保存的设备标识
        private const val DEVICE_UUID = "device_uuid"

        /**
         * 获取设备唯一标识：ANDROID_ID，取不到时用保存在本地的UUID
         */
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceId(context: Context): String {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (!TextUtils.isEmpty(androidId)) {
                return androidId
            }
            var uuid = SPUtil.getSPData(context, DEVICE_UUID, "")
            // Only a call that finds no ANDROID_ID and no stored value creates a UUID; later calls
            // read the saved one back instead of generating another.
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString()
                SPUtil.setSPData(context, DEVICE_UUID, uuid)
            }
            return uuid!!
        }
    }
}
