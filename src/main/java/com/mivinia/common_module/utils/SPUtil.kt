/*
 * Stores and reads values as key-value pairs in the private SharedPreferences file app_config. The
 * key constants name the stored entries. Each typed setSPData overload writes one value and
 * commits it synchronously, and the matching getSPData overload reads it back with a default
 * supplied by the caller. setDefault uses the same writers to reset a fixed set of entries.
 */
package com.mivinia.common_module.utils

import android.content.Context

/**
 * 描述: 保存在自己app的配置文件中
 */
class SPUtil{
    /**
     * All keys share one file, so each key must be read with the same typed overload used to write
     * it. SharedPreferences throws ClassCastException when a key holds a different type.
     */
    companion object {
        //账号ID
        const val AccoutId = "accountId"
        //token
        const val UserToken = "userToken"
        //用户名
        const val UserAccount = "userAccount"
        //登录账户类型
        const val AccountType = "accountType"
        //代理商代码
        const val SalesAgencyCode = "salesAgencyCode"
        const val Passwd = "passwd"
        //指纹校验
        const val Fingerprint = "fingerprint"
        //用户手机号
        const val Phone = "phone"
        //是否登录
        const val IS_LOGIN = "is_login"
        //login 的token
        const val TOKEN = "token"
        //userInfo
        const val USERINFO = "user_info"
        //用户信息
        const val UserData = "userdata"
        //固定传字段
        const val AgentCode = "agentCode"
        //固定传字段
        const val AgentChannel = "agentChannel"
        @JvmStatic
        fun setDefault(context: Context) {
            // Resets ten entries: IS_LOGIN to false and the other nine to empty strings. AccoutId,
            // AccountType, Passwd and Fingerprint are left untouched. Each call opens its own
            // editor and commits, so the file is written ten times, and a failure partway leaves
            // the earlier entries already reset.
            setSPData(context, IS_LOGIN, false)
            setSPData(context, TOKEN, "")
            setSPData(context, USERINFO, "")
            setSPData(context, UserData, "")
            setSPData(context, AgentCode, "")
            setSPData(context, SalesAgencyCode, "")
            setSPData(context, AgentChannel, "")
            setSPData(context, Phone, "")
            setSPData(context, UserToken, "")
            setSPData(context, UserAccount, "")

        }

        @JvmStatic
        fun setSPData(context: Context, key: String?, data: String?) {
            // commit writes to disk on the calling thread, and its success flag is discarded. A
            // null data removes the key, as putString defines for a null value.
            context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString(key, data).commit()
        }

        @JvmStatic
        fun setSPData(context: Context, key: String?, data: Int) {
            context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putInt(key, data).commit()
        }

        @JvmStatic
        fun setSPData(context: Context, key: String?, data: Long) {
            context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putLong(key, data).commit()
        }

        @JvmStatic
        fun setSPData(context: Context, key: String?, data: Boolean) {
            context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean(key, data).commit()
        }

        @JvmStatic
        fun setSPData(context: Context, key: String?, data: Float) {
            context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putFloat(key, data).commit()
        }

        @JvmStatic
        fun getSPData(context: Context, key: String, defaultData: String?): String? {
            // Returns defaultData when the key is absent, so a null default makes a missing key
            // come back as null.
            return  context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString(key, defaultData)
        }

        @JvmStatic
        fun getSPData(context: Context, key: String?, defaultData: Boolean): Boolean{
            return  context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getBoolean(key, defaultData)
        }

        @JvmStatic
        fun getSPData(context: Context, key: String?, defaultData: Int): Int {
            return  context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getInt(key, defaultData)
        }

        @JvmStatic
        fun getSPData(context: Context, key: String?, defaultData: Long): Long {
            return  context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getLong(key, defaultData)
        }

        @JvmStatic
        fun getSPData(context: Context, key: String?, defaultData: Float): Float {
            return  context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getFloat(key, defaultData)
        }

    }
}
