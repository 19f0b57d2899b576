/*
 * Static mappings between motion indices, engine codes and LiveCheckError codes, built from plain
 * switch tables.
 */
package com.icbc.bas.face.utils;

import com.icbc.bas.face.defines.LiveCheckError;

/**
 * 动作序号, 引擎返回码与 {@link LiveCheckError} 错误码之间的转换.
 */
public class TransferUtils {

    /**
     * 动作序号(0 眨眼, 1 张嘴, 2 左转, 3 右转, 4 点头, 5 摇头)转为引擎的动作码
     * (0 眨眼, 1 张嘴, 2 左转, 3 右转, 5 点头, 6 摇头).
     */
    public static int transferActionCode(int motionIndex) {
        // Only indices 4 and 5 shift up by one, skipping engine code 4; index 4 (nod) becomes 5,
        // while 0 to 3 pass through unchanged.
        switch (motionIndex) {
            case 4:
                return 5;
            case 5:
                return 6;
            default:
                return motionIndex;
        }
    }

    /**
     * 引擎检测结果码转为错误码.
     */
    public static int transferErrorCode(int code) {
        // Any engine code not listed below maps to ERROR_UNKNOWN.
        switch (code) {
            case 703:
                return LiveCheckError.ERROR_MOTION_TIMEOUT;
            case 700:
            case 701:
            case 702:
            case 704:
            case 75003901:
                return LiveCheckError.ERROR_ATTACK;
            case 75003902:
                return LiveCheckError.ERROR_VERIFY_FAILED;
            case 618:
                return LiveCheckError.ERROR_ANTI_HACK_METHOD;
            default:
                return LiveCheckError.ERROR_UNKNOWN;
        }
    }

    /**
     * 引擎初始化返回码(非 0)转为错误码.
     */
    public static int transferSDKInitErrorCode(int initRet) {
        // Every init return code, whatever its value, maps to ERROR_SDK_INIT.
        return LiveCheckError.ERROR_SDK_INIT;
    }
}
