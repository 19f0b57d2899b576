// Stand-in for the Cloudwalk native face engine (cn.cloudwalk.CloudwalkSDK), not served by any registry.
// There is no face model here: every pushed frame counts as one face. For each frame the engine
// first reports the face info, then
//  - in the prepare stage (setStageflag(1)): detectReady() once, which ends the prepare stage;
//  - while a motion is started (cwStartLivess): detectLivess(600..605, frame) once for that motion.
// The best face is the last pushed frame (the second best the one before), encoded as JPEG,
// turned upright with the frame's orientation and mirror.
package cn.cloudwalk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;

import com.libface.bh.library.FaceInfo;

import java.io.ByteArrayOutputStream;

public class CloudwalkSDK {

    public enum DetectType {
        LIVE_DETECT
    }

    private static final String VERSION = "cloudwalk-standin-1.0";
    /** Stage flag of the prepare (face alignment) stage. */
    private static final int STAGE_PREPARE = 1;
    /** Stage flag once the face is aligned: motions are judged. */
    private static final int STAGE_MOTION = 2;
    private static final int NO_MOTION = -1;
    private static final int JPEG_QUALITY = 90;

    private static CloudwalkSDK sInstance;

    private FaceInfoCallback mFaceInfoCallback;
    private LivessCallBack mLivessCallBack;
    private boolean mStarted;
    private boolean mPushFrame;
    private int mStageFlag;
    private int mMotion = NO_MOTION;

    private Frame mBestFrame;
    private Frame mNextFrame;

    public static synchronized CloudwalkSDK getInstance() {
        if (sInstance == null) {
            sInstance = new CloudwalkSDK();
        }
        return sInstance;
    }

    /** Loads the engine; 0 is success. */
    public int cwStart(Context context) {
        mStarted = true;
        return 0;
    }

    public String cwGetVersionInfo() {
        return VERSION;
    }

    public void cwClearBestFace() {
        mBestFrame = null;
        mNextFrame = null;
    }

    /** Live detection is the only work type. */
    public void setWorkType(DetectType type) {
    }

    /** Forgets the motion being judged. */
    public void cwResetLivenessTarget() {
        mMotion = NO_MOTION;
    }

    public void setStageflag(int flag) {
        mStageFlag = flag;
    }

    public void setPushFrame(boolean push) {
        mPushFrame = push;
    }

    public void cwFaceInfoCallback(FaceInfoCallback callback) {
        mFaceInfoCallback = callback;
    }

    public void cwLivessInfoCallback(LivessCallBack callback) {
        mLivessCallBack = callback;
    }

    /**
     * Judges one camera frame (NV21).
     */
    public void cwPushFrame(byte[] data, int width, int height, int format, int orientation, int mirror) {
        if (!mStarted || !mPushFrame) {
            return;
        }
        mNextFrame = mBestFrame;
        mBestFrame = new Frame(data, width, height, orientation, mirror);

        mFaceInfoCallback.detectFaceInfo(new FaceInfo[]{mBestFrame.face}, 1);
        if (mStageFlag == STAGE_PREPARE) {
            mStageFlag = STAGE_MOTION;
            mLivessCallBack.detectReady();
        } else if (mMotion != NO_MOTION) {
            int state = livessState(mMotion);
            mMotion = NO_MOTION;
            mLivessCallBack.detectLivess(state, data);
        }
    }

    /**
     * Starts judging a motion: 0 blink, 1 open mouth, 2 turn left, 3 turn right, 5 nod, 6 shake.
     */
    public void cwStartLivess(int motion) {
        mMotion = motion;
    }

    public void cwStopLivess() {
        mMotion = NO_MOTION;
    }

    /** Verifies the best face against photo/screen attacks: 0 passes. Needs a face. */
    public int cwVerifyBestImg() {
        return mBestFrame != null ? 0 : -1;
    }

    /** The face cut out of the best frame: the whole frame is the face here. */
    public byte[] cwGetClipedBestFace() {
        return mBestFrame != null ? mBestFrame.jpeg() : null;
    }

    public byte[] cwGetOriBestFace() {
        return mBestFrame != null ? mBestFrame.jpeg() : null;
    }

    public byte[] cwGetNextFace() {
        return mNextFrame != null ? mNextFrame.jpeg() : null;
    }

    public String cwGetBestInfo() {
        return mBestFrame != null ? mBestFrame.face.toString() : null;
    }

    public String cwGetNextInfo() {
        return mNextFrame != null ? mNextFrame.face.toString() : null;
    }

    /** Unloads the engine: no callbacks, no frames until the next cwStart. */
    public void cwDestory() {
        mStarted = false;
        mPushFrame = false;
        mFaceInfoCallback = null;
        mLivessCallBack = null;
        cwClearBestFace();
    }

    /** 600 blink, 601 mouth, 602 left, 603 right, 604 nod, 605 shake. */
    private static int livessState(int motion) {
        switch (motion) {
            case 0:
                return 600;
            case 1:
                return 601;
            case 2:
                return 602;
            case 3:
                return 603;
            case 5:
                return 604;
            default:
                return 605;
        }
    }

    private static final class Frame {
        final byte[] nv21;
        final int width;
        final int height;
        final int orientation;
        final int mirror;
        final FaceInfo face;

        Frame(byte[] nv21, int width, int height, int orientation, int mirror) {
            this.nv21 = nv21;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.mirror = mirror;
            this.face = new FaceInfo(0, 0, width, height);
        }

        /** The frame as an upright JPEG (YuvImage's native encoder is not used: plain Java + Bitmap). */
        byte[] jpeg() {
            Bitmap bitmap = Bitmap.createBitmap(toArgb(), width, height, Bitmap.Config.ARGB_8888);
            if (orientation != 0 || mirror != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                if (mirror != 0) {
                    matrix.postScale(-1, 1);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return out.toByteArray();
        }

        /** NV21 (Y plane, then interleaved V/U at half resolution) to ARGB, full-range BT.601. */
        private int[] toArgb() {
            int[] argb = new int[width * height];
            int chroma = width * height;
            for (int row = 0; row < height; row++) {
                int uvRow = chroma + (row / 2) * width;
                for (int col = 0; col < width; col++) {
                    int y = nv21[row * width + col] & 0xff;
                    int uv = uvRow + (col & ~1);
                    int v = (nv21[uv] & 0xff) - 128;
                    int u = (nv21[uv + 1] & 0xff) - 128;
                    int r = clamp(y + 1.402f * v);
                    int g = clamp(y - 0.344f * u - 0.714f * v);
                    int b = clamp(y + 1.772f * u);
                    argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            return argb;
        }

        private static int clamp(float value) {
            return value < 0 ? 0 : (value > 255 ? 255 : (int) value);
        }
    }
}
