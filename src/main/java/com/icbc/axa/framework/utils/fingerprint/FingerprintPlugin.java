/*
 * Runs one fingerprint check inside a modal dialog and reports the outcome through a
 * FringerPrintResult. checkFingerprintPwd stores the callback and activity in static fields, shows
 * the dialog on the UI thread and starts authentication with a shared CancellationSignal.
 * FingerprintCallBack then updates the dialog's hint, dismisses the dialog and forwards a
 * ResponseStatusEnum. Because all state is static, a later call replaces the callback that pending
 * results are sent to. The dialog is kept and reused while the same activity calls again.
 */
package com.icbc.axa.framework.utils.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.icbc.axa.framework.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class FingerprintPlugin {
    /**
     * Reused across calls from the same activity and set to null when another activity calls, so
     * it is rebuilt for that activity.
     */
    private static AlertDialog dialog;
    /**
     * Shared by authenticate and the close button; a cancelled signal stays cancelled, so the next
     * check replaces it.
     */
    private static CancellationSignal mCancellationSignal = new CancellationSignal();
    private static TextView closeText;
    private static TextView hintText;
    /**
     * Set at the start of every check and may be null, in which case results are dropped.
     */
    private static FringerPrintResult printResult;
    /**
     * Compared by identity with the caller to decide whether the stored dialog can be reused.
     */
    private static Activity activity;

    /**
     * 检查指纹密码是否设置
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void checkFingerprintPwd(final Activity mContext, FringerPrintResult result) {
        printResult = result;
        // Below Android 6.0 the fingerprint API is absent, so the status is reported at once and
        // no dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT);
            return;
        }
        // 对话框属于上一个页面时重新创建
        if (activity != mContext) {
            dialog = null;
        }
        activity = mContext;
        if (mCancellationSignal.isCanceled()) {
            mCancellationSignal = new CancellationSignal();
        }
        FingerprintManager fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
        // Without a manager or at least one enrolled fingerprint, no dialog appears and the
        // not-set status is reported.
        if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
            showDialog(mContext);
            // Authentication uses no crypto object, and its outcome arrives later through
            // FingerprintCallBack rather than from this call.
            fingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintCallBack(), null);
        } else {
            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_NOTFRINGERPRINT);
        }
    }

    /**
     * 指纹验证回调
     */
    public static class FingerprintCallBack extends FingerprintManager.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // The close button reports user cancel itself, so the cancel error is ignored here.
            // Other errors show the system message, report failure, and close the dialog after two
            // seconds.
            if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                hintText.setText(errString.toString());
                setPrintResult(ResponseStatusEnum.RESPONSE_FAIL);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                }, 2000);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            dialog.dismiss();
            setPrintResult(ResponseStatusEnum.RESPONSE_SUCCESS);
        }

        @Override
        public void onAuthenticationFailed() {
            // A non-matching finger only changes the hint, and authentication stays active so the
            // user can try again.
            setHintText();
        }
    }

    private static void setPrintResult(ResponseStatusEnum statusEnum) {
        if (printResult != null) {
            printResult.fringerResult(statusEnum);
        }
    }

    /**
     * Sets the failure text three times with the space moved, at 0, 50 and 100 ms, so the label
     * jitters and ends on the unpadded text.
     */
    private static void setHintText() {
        hintText.setText("识别失败 ");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hintText.setText(" 识别失败");
            }
        }, 50);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hintText.setText("识别失败");
            }
        }, 100);
    }

    private static void showDialog(final Activity activity) {
        // Dialog work is posted to the UI thread, and this returns before it runs, so authenticate
        // starts without waiting for the dialog.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (dialog == null) {
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.icbc_fingerprint_dialog, null);
                    hintText = dialogView.findViewById(R.id.hint_text);
                    closeText = dialogView.findViewById(R.id.close_text);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(dialogView);
                    builder.create();
                    dialog = builder.show();
                    // Not cancelable, so only the close text or the authentication callbacks close
                    // it.
                    dialog.setCancelable(false);

                    closeText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Any cancel error this causes is skipped by onAuthenticationError, so
                            // user cancel is the only status reported for this path.
                            mCancellationSignal.cancel();
                            setPrintResult(ResponseStatusEnum.RESPONSE_RETURN_RESULT_USERCANCEL);
                            dialog.dismiss();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    // A reused dialog may still show a failure message from its last run, so the
                    // prompt is reset.
                    hintText.setText("请输入指纹");
                    dialog.show();
                }
            }
        });
    }
}
