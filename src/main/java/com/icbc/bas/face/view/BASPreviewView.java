/*
 * Manages one camera session on a SurfaceView. cwStartCamera opens and configures the camera.
 * showCameraPreview starts the preview once both the camera and the surface exist, and
 * cwStopCamera shuts the session down. Surface callbacks set mSurfaceReady and start or stop the
 * preview, so camera start and surface creation can come in either order. Frame size, orientation
 * and mirror flag are computed once in setupCamera and sent with every frame; camera errors go to
 * the Delegate.
 */
package com.icbc.bas.face.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import cn.cloudwalk.libface.camera.Delegate;

/**
 * 相机预览: 打开摄像头(android.hardware.Camera), 在本 View 的 Surface 上预览, 把每一帧(NV21)
 * 连同尺寸, 旋转角度和是否镜像交给 {@link CWPreviewCallback}.
 */
@SuppressWarnings("deprecation")
public class BASPreviewView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface CWPreviewCallback {
        /**
         * @param data        一帧预览数据
         * @param width       帧宽
         * @param height      帧高
         * @param format      帧格式({@link ImageFormat#NV21})
         * @param orientation 帧顺时针旋转多少度后人脸朝上
         * @param mirror      1: 需水平镜像(前置摄像头)
         */
        void onCWPreviewFrame(byte[] data, int width, int height, int format, int orientation, int mirror);
    }

    private static final int PREFERRED_WIDTH = 640;
    private static final int PREFERRED_HEIGHT = 480;

    private Camera mCamera;
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * This field and mCameraId are read only when the camera is opened, so set them before
     * cwStartCamera; later changes apply at the next open.
     */
    private int mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;
    private CWPreviewCallback mPreviewCallback;
    private Delegate mDelegate;
    /**
     * mSurfaceReady and mPreviewing together gate showCameraPreview, so preview starts only once
     * the camera and surface both exist, and only once.
     */
    private boolean mSurfaceReady;
    private boolean mPreviewing;
    private int mFrameWidth;
    private int mFrameHeight;
    private int mFrameOrientation;
    private int mMirror;

    public BASPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * @param orientation {@link Configuration#ORIENTATION_PORTRAIT} 或 {@link Configuration#ORIENTATION_LANDSCAPE}
     */
    public void setScreenOrientation(int orientation) {
        mScreenOrientation = orientation;
    }

    public void setCaremaId(int cameraId) {
        mCameraId = cameraId;
    }

    /**
     * 设为 null 即不再传递预览帧.
     */
    public void setCWPreviewCallback(CWPreviewCallback callback) {
        mPreviewCallback = callback;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 打开摄像头并开始传递预览帧; Surface 已就绪时同时开始预览(否则在 surfaceCreated 时开始).
     * 打不开时通知 {@link Delegate#onOpenCameraError()}.
     */
    public void cwStartCamera() {
        // An already open camera is reused, and only its preview is resumed.
        if (mCamera == null) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraId, info);
                mCamera = Camera.open(mCameraId);
                setupCamera(info);
            } catch (RuntimeException e) {
                // Camera.open may succeed and setupCamera then throw, so the camera is released
                // here before the error is reported.
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
                if (mDelegate != null) {
                    mDelegate.onOpenCameraError();
                }
                return;
            }
        }
        showCameraPreview();
    }

    public boolean getPreviewing() {
        return mPreviewing;
    }

    public void stopCameraPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
        }
        mPreviewing = false;
    }

    public void showCameraPreview() {
        // Returns without doing anything if the camera is not open, preview is already running or
        // the surface is not ready; surfaceCreated calls it again later.
        if (mCamera == null || mPreviewing || !mSurfaceReady) {
            return;
        }
        try {
            // A failure to attach the surface is reported like an open failure and leaves
            // mPreviewing false.
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            if (mDelegate != null) {
                mDelegate.onOpenCameraError();
            }
            return;
        }
        mCamera.startPreview();
        mPreviewing = true;
    }

    /**
     * 停止预览并释放摄像头.
     */
    public void cwStopCamera() {
        if (mCamera != null) {
            // The frame callback is removed before stopping and releasing, so no frame arrives for
            // a released camera.
            mCamera.setPreviewCallback(null);
            stopCameraPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewCallback != null) {
            mPreviewCallback.onCWPreviewFrame(data, mFrameWidth, mFrameHeight, ImageFormat.NV21,
                    mFrameOrientation, mMirror);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        showCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        // The camera stays open when the surface goes away; only the preview stops.
        stopCameraPreview();
    }

    private void setupCamera(Camera.CameraInfo info) {
        Camera.Parameters params = mCamera.getParameters();
        Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        params.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(params);
        // The size is read back after setParameters, so the reported frame size is the one in
        // effect, including the camera default when no size was chosen.
        Camera.Size previewSize = params.getPreviewSize();
        mFrameWidth = previewSize.width;
        mFrameHeight = previewSize.height;

        // 横屏时屏幕相对竖屏转了 90 度.
        int screenDegrees = mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (front) {
            // Front camera with sensor 270: portrait gives frame orientation 270 and display
            // rotation 90; landscape gives (270+90)%360 = 0 and display 0. The display value is
            // inverted because the front preview is mirrored.
            mFrameOrientation = (info.orientation + screenDegrees) % 360;
            mCamera.setDisplayOrientation((360 - mFrameOrientation) % 360);
        } else {
            // Back camera with sensor 90: portrait gives 90, landscape (90-90+360)%360 = 0; adding
            // 360 keeps the result non-negative.
            mFrameOrientation = (info.orientation - screenDegrees + 360) % 360;
            mCamera.setDisplayOrientation(mFrameOrientation);
        }
        mMirror = front ? 1 : 0;
        mCamera.setPreviewCallback(this);
    }

    /** 面积最接近 640x480 的预览尺寸; 相机未列出时用其默认尺寸. */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        int target = PREFERRED_WIDTH * PREFERRED_HEIGHT;
        for (Camera.Size size : sizes) {
            // Keeps the smallest area difference from 307200; 800x600 (diff 172800) beats 352x288
            // (diff 205824), and on a tie the earlier size stays.
            if (best == null || Math.abs(size.width * size.height - target)
                    < Math.abs(best.width * best.height - target)) {
                best = size;
            }
        }
        return best;
    }
}
