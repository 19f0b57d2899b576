/*
 * Holds compile-time constants: SDK identifiers, a channel code, and integer codes that their
 * comments tie to location, H5 file and video choosing, camera, album and face-recognition
 * requests. Every value is a const val, so the compiler inlines it wherever it is read. A changed
 * value therefore takes effect only after dependent code is recompiled.
 */
package com.icbc.axa.framework.utils

class Constants {
    /**
     * The members live in the companion object. Kotlin reads them as Constants.NAME, and Java
     * reaches the same static fields without creating an instance.
     */
    companion object {
        /**
         * 微信appId
         */
        const val WX_APPID = "YOUR_WX_APPID"
        /**
         * bugly设置
         */
        const val BuglyId = "YOUR_BUGLY_APPID"
        const val CHANNEL = "E2"

        /**
         * GPS请求定位
         */
        const val GPSCODE = 1100

        /**
         * 为了wifi请求定位
         */
        const val GPSCODEFORWIFI = 1101

        /**
         * H5选择图片请求码
         */
        const val INPUT_FILECHOOSER_RESULTCODE = 2

        /**
         * h5视频选择请求
         */
        const val RAW_ACCESS_ALBUM_CODE = 5005

        /**
         * H5选择文件
         */
        const val RAW_FILECHOOSER_REQUESTCODE = 5003

        /**
         * H5选择文件
         */
        const val RAW_FILECHOOSER_REQUESTCODESYS = 5004


        /**
         * 调用相机拍照处理
         */
        const val ACCESS_CAMERA_CODE = 5001

        /**
         * 访问相册代码
         */
        const val INPUT_ACCESS_ALBUM_CODE = 6001

        /**
         * 选择录制的视频
         */
        const val CHOOSE_VIDEO_CODE = 6009

        /**
         * 选择文件
         */
        const val CHOOSE_FILE_CODE = 7001

        /**
         * 无法返回JS的相机，这里单独写一个code来记录
         */
        const val OPEN_CAMERA_TAKE_PHOTO = 7001
        /**
         * 打开相机拍摄影像件
         */
        const val OPEN_CAMERA_TAKE_CUSPHOTO = 7002
        /**
         * 打开相机拍摄身份证正反面
         */
        const val OPEN_CAMERA_TAKE_PHOTOCARD = 7003

        /**
         * 打开相机拍摄
         */
        const val OPEN_CAMERA_TAKE_CUSPHOTOSYS = 7004

        /**
         * 打开相机拍摄
         */
        const val OPEN_CAMERA_TAKE_CUSPHOTOSYSFORE4 = 7005

        /**
         * 单张拍照的标识
         */
        const val TAKE_PHOTO =1555

        /**
         * 活体人脸识别活体检测和面对面的人脸识别
         */
        const val LIVEFACERECOGNITION = 666
        const val BASFACECODE = 667
    }

}
