/*
 * Defines the live-check error codes and maps each code to a localized message. init fills a
 * shared static table from string resources in the given context's language, and getErrorMessage
 * and getErrorDesc read from that table. init therefore has to run before messages are looked up.
 * Calling it again after a language change overwrites every entry.
 */
package com.icbc.bas.face.defines;

import android.content.Context;
import android.util.SparseArray;

import com.icbc.bas.face.R;

/**
 * 活体检测错误码及其(按当前语言的)提示信息.
 */
public class LiveCheckError {

    /** 启动参数异常(启动 Intent 为空). */
    public static final int ERROR_STARTUP = 1000;
    /** 用户中断检测(返回键, 切到后台). */
    public static final int ERROR_INTERRUPTED = 1001;
    /** 未获得相机/存储权限. */
    public static final int ERROR_PERMISSION = 1002;
    /** 动作超时. */
    public static final int ERROR_MOTION_TIMEOUT = 1003;
    /** 检测到攻击(照片, 屏幕, 面具等). */
    public static final int ERROR_ATTACK = 1004;
    /** 最佳人脸未通过活体校验. */
    public static final int ERROR_VERIFY_FAILED = 1005;
    /** 不支持的防攻击方式. */
    public static final int ERROR_ANTI_HACK_METHOD = 1006;
    /** 检测引擎初始化失败. */
    public static final int ERROR_SDK_INIT = 1010;
    /** 打开摄像头失败. */
    public static final int ERROR_OPEN_CAMERA = 1013;
    /** 设备 CPU 不支持. */
    public static final int ERROR_CPU_NOT_SUPPORT = 1014;
    /** 人脸对齐超时. */
    public static final int ERROR_ALIGN_TIMEOUT = 1016;
    /** 未知错误. */
    public static final int ERROR_UNKNOWN = 1099;

    /**
     * Static and shared by all callers; empty until init runs.
     */
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    /**
     * 按 context 的语言载入提示信息.
     */
    public static void init(Context context) {
        MESSAGES.put(ERROR_STARTUP, context.getString(R.string.bas_error_startup));
        MESSAGES.put(ERROR_INTERRUPTED, context.getString(R.string.bas_error_interrupted));
        MESSAGES.put(ERROR_PERMISSION, context.getString(R.string.bas_error_permission));
        MESSAGES.put(ERROR_MOTION_TIMEOUT, context.getString(R.string.bas_error_motion_timeout));
        MESSAGES.put(ERROR_ATTACK, context.getString(R.string.bas_error_attack));
        MESSAGES.put(ERROR_VERIFY_FAILED, context.getString(R.string.bas_error_verify_failed));
        MESSAGES.put(ERROR_ANTI_HACK_METHOD, context.getString(R.string.bas_error_anti_hack_method));
        MESSAGES.put(ERROR_SDK_INIT, context.getString(R.string.bas_error_sdk_init));
        MESSAGES.put(ERROR_OPEN_CAMERA, context.getString(R.string.bas_error_open_camera));
        MESSAGES.put(ERROR_CPU_NOT_SUPPORT, context.getString(R.string.bas_error_cpu_not_support));
        MESSAGES.put(ERROR_ALIGN_TIMEOUT, context.getString(R.string.bas_error_align_timeout));
        MESSAGES.put(ERROR_UNKNOWN, context.getString(R.string.bas_error_unknown));
    }

    /**
     * 提示信息, 未知错误码给出"未知错误".
     */
    public static String getErrorMessage(int errorCode) {
        // Codes without an entry fall back to the ERROR_UNKNOWN message, so getErrorMessage(1234)
        // gives the unknown-error text; before init, both lookups miss and null is returned.
        return MESSAGES.get(errorCode, MESSAGES.get(ERROR_UNKNOWN));
    }

    /**
     * 日志用描述: "错误码: 提示信息".
     */
    public static String getErrorDesc(int errorCode) {
        // For example, getErrorDesc(ERROR_ATTACK) yields 1004, then a colon and a space, then the
        // attack message; a null message appears as the word null.
        return errorCode + ": " + getErrorMessage(errorCode);
    }
}
