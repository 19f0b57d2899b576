/*
 * Singleton live-check callback that ignores its context and Result arguments and returns false
 * for every successful capture.
 */
package com.icbc.axa.framework.activity

import android.content.Context
import com.icbc.bas.face.base.Result
import com.icbc.bas.face.defines.ILiveCheckCallback

/*活体检测成功回调：返回 false，检测界面自行带结果关闭，照片经 onActivityResult(667) 交给页面*/
object FaceLiveCheckCallback : ILiveCheckCallback {
    override fun onCaptureSuccess(context: Context, result: Result): Boolean = false
}
