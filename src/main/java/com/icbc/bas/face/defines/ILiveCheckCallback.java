package com.icbc.bas.face.defines;

import android.content.Context;

import com.icbc.bas.face.base.Result;

/**
 * 活体检测结果回调, 由 BASFaceHelper.startLiveCheckService 登记, 检测界面按交易码取回.
 */
public interface ILiveCheckCallback {

    /**
     * 所有动作通过, 对齐照片已写入.
     *
     * @return true: 调用方自行结束检测界面; false: 检测界面带结果自行关闭.
     */
    boolean onCaptureSuccess(Context context, Result result);
}
