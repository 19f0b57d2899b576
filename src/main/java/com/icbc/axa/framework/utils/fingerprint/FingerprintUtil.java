/*
 * Checks the device's fingerprint setup before authentication and passes the check itself on to
 * FingerprintPlugin. The hardware and enrollment checks return false below Android 6.0 or when no
 * FingerprintManager is available. The lock-screen check asks KeyguardManager. FingerprintPlugin
 * re-checks enrollment itself when the check runs.
 */
package com.icbc.axa.framework.utils.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintUtil {

    /**
     * 判断硬件是否支持指纹识别
     *
     * @param mContext context
     * @return true表示支持
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isSupportFingerprint(Activity mContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        // Only hardware presence counts here; no fingerprint needs to be enrolled.
        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否开启锁屏密码
     *
     * @param mContext context
     * @return true表示开启
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isKeyguardSecure(Activity mContext) {
        // True when the lock screen is protected by a PIN, pattern or password.
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * 判断是否有指纹录入
     *
     * @param mContext context
     * @return true表示有指纹录入
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isEnrolledFingerprints(Activity mContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null) {
            return false;
        }
        // Both hardware and at least one enrolled fingerprint are required, and hardware is tested
        // first.
        if (!fingerprintManager.isHardwareDetected()) {
            return false;
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            return false;
        }
        return true;
    }

    /**
     * 检查指纹密码是否设置
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void checkFingerprintPwd(final Activity mContext, FringerPrintResult result) {
        // The outcome comes later through result, not as a return value.
        FingerprintPlugin.checkFingerprintPwd(mContext, result);
    }
}
