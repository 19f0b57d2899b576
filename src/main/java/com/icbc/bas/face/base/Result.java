package com.icbc.bas.face.base;

import java.lang.ref.WeakReference;

/**
 * 活体检测成功的结果(检测界面, 对齐照片路径, 录制视频路径); 回调不读取它, 照片经检测界面的结果 Intent 返回.
 */
public class Result {

    public Result(WeakReference<BASFaceBaseActivity> activity, String imagePath, String videoPath) {
    }
}
