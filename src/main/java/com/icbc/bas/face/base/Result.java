package com.icbc.bas.face.base;

import java.lang.ref.WeakReference;

/**
 * 活体检测成功的结果: 检测界面, 对齐照片路径, 录制视频路径(未录制时为 null).
 */
public class Result {

    private final WeakReference<BASFaceBaseActivity> mActivity;
    private final String mImagePath;
    private final String mVideoPath;

    public Result(WeakReference<BASFaceBaseActivity> activity, String imagePath, String videoPath) {
        mActivity = activity;
        mImagePath = imagePath;
        mVideoPath = videoPath;
    }

    public BASFaceBaseActivity getActivity() {
        return mActivity.get();
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getVideoPath() {
        return mVideoPath;
    }
}
