/*
 * Runs a camera liveness check with the Cloudwalk SDK. It turns the launch Intent's extras into a
 * random sequence of motions, asks for permissions, starts the SDK and pushes each preview frame
 * to it. The SDK callbacks (detectFaceInfo, detectReady, detectLivess, detectInfo,
 * onActionNotStandard) either advance currentStep or post messages to MainHandler, and the handler
 * updates the UI, starts the next motion or reports an error on the main thread. Two countdown
 * runnables limit the align phase and each motion. On success the best frame is verified, written
 * to mAlignImagePath and passed to the registered ILiveCheckCallback. Failures from the SDK, the
 * timers and the permission dialog go through onMotionError, which releases resources, sets an
 * error result and calls the finishCheck hook.
 */
package com.icbc.bas.face.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;
import cn.cloudwalk.libface.camera.Delegate;
import cn.cloudwalk.libface.define.Builder;
import cn.cloudwalk.utils.DeviceUtils;
import cn.cloudwalk.utils.FileUtil;
import cn.cloudwalk.utils.LogUtils;
import cn.cloudwalk.utils.SystemUtil;

import com.icbc.bas.face.R;
import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.defines.LiveCheckError;
import com.icbc.bas.face.utils.BASFaceHelper;
import com.icbc.bas.face.utils.MediaController;
import com.icbc.bas.face.utils.TransferUtils;
import com.icbc.bas.face.utils.WeightRandom;
import com.icbc.bas.face.view.BASPreviewView;
import com.libface.bh.library.FaceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the SDK face-info and liveness listener, the preview frame listener and the camera
 * Delegate all at once, so initCallBack registers this one object everywhere. Several protected
 * methods are empty hooks for subclasses: setRootLayout, onMotionState, onMotionAlign,
 * showRotateView, initializeTimer, resetVariables and finishCheck.
 */
public class BASFaceBaseActivity extends Activity implements LivessCallBack, FaceInfoCallback, BASPreviewView.CWPreviewCallback, Delegate {

    private final static String TAG = LogUtils.makeLogTag("BASFaceBaseActivity");

    /**
     * Returned by getVersion and logged in onCreate.
     */
    protected static final String VERSION_2 = "6.0.0.7-bas20200819";
    protected final boolean mDebugMode = false;
    protected final boolean mSaveManyImage = false;
    // 默认动作序列
    protected static final int[] DEFAULT_MOTION_SEQUENCES = {0, 1, 2, 3, 4, 5};
    
    /**
     * Holds one weight per motion index 0..5. When the caller passes no weights,
     * setMotionSequences1 copies only the first max(4, motionCount) entries, so with the default
     * count only indices 0 to 3 can be drawn.
     */
    protected static final int[] DEFAULT_MOTION_WEIGHT = new int[]{1, 1, 1, 1, 1, 1};
    /**
     * Log labels indexed by the raw motion index 0..5, in the same order as
     * DEFAULT_MOTION_SEQUENCES: blink, open mouth, turn left, turn right, nod, shake head.
     */
    protected static final String[] MOTION_NAME = new String[]{"眨眼", "张嘴", "左转", "右转", "点头", "摇头"};
    /**
     * privateIsGranted passes only when all four are granted. If any one is refused, the flow ends
     * in the settings dialog.
     */
    private final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE};
    /**
     * onRequestPermissionsResult reacts only to this request code and ignores every other one.
     */
    private final int PERMISSION_REQUEST_CODE = 0x88;
    /**
     * Request code shared by every settings screen that the permission dialog opens. When such a
     * screen returns, onActivityResult runs checkPermissions again.
     */
    private static final int OPEN_PERMISSIONS_MANUALLY = 1011;

    /**
     * Message codes handled by MainHandler. For SET_RESULT, msg.obj carries an SDK code that
     * TransferUtils maps before onMotionError. SOUND_AGAIN has an empty case, and FRAME_INFO has
     * no case at all.
     */
    static final int SET_RESULT = 122;
    static final int UPDATE_STEP_PROCRESS = 106;
    static final int NEXT_STEP = 101;
    static final int DETECT_READY = 126;
    static final int READYINFO = 127;
    static final int SOUND_AGAIN = 200;
    static final int UPDATESTEPLAYOUT = 124;
    static final int FRAME_INFO = 201;
    static final int PLAY_GOOD = 202;

    /**
     * Return code of cwStart. It stays -1 until initLiveDetect runs, and startDetectThread
     * configures the SDK only when it is 0.
     */
    public int initRet = -1;
    protected int mScreenWidth = 0;
    protected int mScreenHeight = 0;
    protected int mPreviewWidth = 0;
    protected int mPreviewHeight = 0;
    /**
     * Launch extra "orientation" with values 0..3. checkIfMiMix maps them to portrait, landscape,
     * reverse portrait and reverse landscape.
     */
    protected int mOrientation = 0;
    /**
     * 1 selects the front camera and 0 the back one, as the log in setupCameraFacing shows. It
     * stays -1 until that method runs.
     */
    protected int mCameraFacing = -1;

    /**
     * Set by doRealease so that finish and onDestroy skip a second release. privateResetVariables
     * clears it again for a retry.
     */
    protected boolean mIsRelease = false;

    // 调用API初始化时传递的参数
    private Intent mStartupIntent;
    protected String mTranCode;

    /**
     * Validated to 1..6 in initParameters. totalStep is this value plus one, because the align
     * phase counts as the first step.
     */
    protected int mMotionCount;
    protected int[] mMotionWeight;
    private int[] mMotionSequences;
    protected int mMotionTimeOut;
    protected int mRecordingDuration;

    protected String mImagePath; // 最佳照片保存路径
    protected String mAlignImagePath; // 对齐照片保存路径
    protected Intent mResultIntent;
    /**
     * The Configuration orientation read in initializeView and handed to the preview view. It is
     * separate from mOrientation, which comes from the launch extra.
     */
    protected int orientation;
    /**
     * totalStep and currentStep drive the flow. detectReady moves currentStep to 1 and the first
     * motion starts. Each passed motion adds one more, and reaching totalStep means every motion
     * is done. Example: with two motions, totalStep = 3, and the best-face check runs once
     * currentStep is 3.
     */
    protected int totalStep;
    /**
     * Becomes true when the last step is reached or the best image verifies. Once it is true,
     * onActionNotStandard ignores further reports.
     */
    boolean isLivePass;
    protected int currentStep;
    /**
     * True from onStop until the next onResume. While it is set, detectLivess drops results.
     */
    boolean isStop;
    /**
     * Written in detectFaceInfo, which hands its UI work to runOnUiThread, and read by
     * detectReady, the DETECT_READY handler and setSoundEnable. The field is volatile so that each
     * read sees the latest write.
     */
    volatile boolean isStartDetectFace;

    // 拍照预览View
    protected BASPreviewView mCameraPreviewView;

    // 人脸检测状态
    protected int mSuccess = 0;

    protected PermissionCallback mPermissionCallback;

    protected boolean mAlignCountDownEnable = true;
    /**
     * Seconds left for the align countdown. AlignCountRunnable lowers it on every tick and
     * privateResetVariables does not restore it, so a retry starts the new countdown from what is
     * left.
     */
    protected int mAlignCountDuration = DEFAULT_ALIGN_TIMEOUT;
    public static final int DEFAULT_ALIGN_TIMEOUT = 30;
    public static final int DEFAULT_MOTION_TIMEOUT = 10;
    protected static final int DEFAULT_RECORDING_DURATION = 10;
    protected static final boolean DEFAULT_RECORDING_SWITCH = false;

    /**
     * Action codes after TransferUtils.transferActionCode, in draw order. The handler reads entry
     * currentStep - 1 as the motion for the current step.
     */
    public List<Integer> execLiveList;
    private TimerRunnable mFaceTimerRunnable;
    protected boolean mIsMiMix1or2 = false;
    boolean isSetResult;
    /**
     * Time of the last READYINFO post. detectInfo forwards at most one info code per second.
     */
    long mLastPrepareInfoTime = 0;
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
    protected boolean mIsStopDetect = false;
    protected boolean mIsHasPermission = false;
    /**
     * Fallback motion count used when the requested count or weights cannot be satisfied.
     */
    public static final int DEFAULT_MOTION_COUNT = 4;
    /**
     * Action code of the motion in progress, -1 until the first startLivessDetect.
     * DetectSoundRunnable passes it to cwStartLivess.
     */
    private int currentLivessType = -1;
    /**
     * Built once by showPermissionDialog and reused. onStop drops the reference, so the next call
     * builds a new dialog.
     */
    private AlertDialog permissionDialog = null;
    private boolean mReadyFlag;
    /**
     * Static, so every instance shares it. It limits how often mDetectSoundRunnable is posted:
     * startLivessDetect sets it and clears it right after posting, and setSoundEnable posts only
     * while it is still set.
     */
    private static boolean isFirst = true;

    protected boolean mIsRecoding;

    protected Vibrator mVibrator;

    public static final String getVersion() {
        return VERSION_2;
    }

    /**
     * Obtained from CloudwalkSDK.getInstance in initLiveDetect. Frames, callbacks and liveness
     * start and stop all go through it, and releaseResource calls cwDestory on it.
     */
    public CloudwalkSDK cloudwalkSDK;

    protected int mLiveLanguage;
    private long lastTime = 0;
    /**
     * Created in onCreate on the main thread, so every posted runnable and message runs there. It
     * holds the activity only weakly.
     */
    private MainHandler mMainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the isRecording extra is read from mStartupIntent before
        // super.onCreate.
        setupStartupIntent();
        mIsRecoding = mStartupIntent.getBooleanExtra("isRecording",DEFAULT_RECORDING_SWITCH);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen capture of this window. It is left off when
        // recording is requested.
        if (!mIsRecoding ){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Log.i("BASFace Version: %s.", VERSION_2);
        mMainHandler = new MainHandler(this);
        // preSet runs only when privateInit succeeds. On failure, onMotionError has already
        // released resources and ended the check.
        if (privateInit()) {
            preSet();
        }
        // One runnable instance is reused for every motion. onStop clears its flag and onRestart
        // sets it again.
        mDetectSoundRunnable=new DetectSoundRunnable(this);
    }
    private void preSet() {

        // The order matters. initWorkspacePath sets the directory that initParameters uses for
        // result paths. initParameters sets mTranCode before setupCallback looks up the callback
        // by it. The screen and preview sizes must exist before checkPermissions can reach
        // initializeView.
        privateResetVariables();
        setMaxBrightness();
        setFullScreen();
        calculateScreenSize();
        initWorkspacePath();
        initParameters();
        setRootLayout();
        setupCallback();
        calculatePreviewSize();
        checkPermissions();
    }

    protected void retry() {
        LogUtils.LOGI(TAG, "Retry liveness detect.");

        // retry may be called from the orientation listener or any other thread. The rebuild
        // always runs on the main thread, directly or via runOnUiThread, because it touches the
        // window and the views.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (privateInit()) {
                preSet();
                resetLive();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (privateInit()) {
                        preSet();
                        resetLive();
                    }
                }
            });

        }
    }

    /**
     * Clears the per-run state before preSet rebuilds it. mAlignCountDuration, currentStep and the
     * SDK instance are left alone here; resetLive zeroes currentStep.
     */
    private void privateResetVariables() {

        mMotionWeight = null;
        mMotionCount = 0;
        mMotionSequences = null;
        mMotionTimeOut = 0;

        mRecordingDuration = 0;
        mRecordingDirectorPath = null;

        mImagePath = null;
        mAlignImagePath = null;
        mAlignImageData = null;
        mRecordingFilePath = null;

        mTranCode = null;

        mResultIntent = null;

        mScreenWidth = 0;
        mScreenHeight = 0;
        mPreviewWidth = 0;
        mPreviewHeight = 0;
        mLibFilesDirPath = null;
        mRootPath = null;

        mPermissionCallback = null;
        mLiveCheckCallback = null;

        mSuccess = 0;

        mIsRelease = false;
        mIsStopDetect = false;

        resetVariables();
    }

    private boolean privateInit() {
        // Runs before anything that can report an error, because onMotionError looks up
        // descriptions and messages through LiveCheckError.
        LiveCheckError.init(this);

        // A null intent is reported as ERROR_STARTUP. onMotionError then calls finish directly
        // instead of finishCheck.
        if (null == mStartupIntent) {
            LogUtils.LOGI(TAG, "启动Intent为null，可能为系统异常.");
            onMotionError(LiveCheckError.ERROR_STARTUP);
            return false;
        }

        // Must come before checkIfMiMix, which branches on mOrientation.
        setupScreenRotation();

        checkIfMiMix();

        // Unsupported CPU libraries also end in finish rather than finishCheck, and the camera
        // facing is never set up in that case.
        if (!DeviceUtils.isCPULibSupport()) {
            onMotionError(LiveCheckError.ERROR_CPU_NOT_SUPPORT);
            return false;
        }

        setupCameraFacing();
        return true;
    }

    protected void setupScreenRotation() {
        if (mStartupIntent != null) {
            mOrientation = mStartupIntent.getIntExtra("orientation", 0);
        }
    }

    protected void setupCameraFacing() {
        if (mStartupIntent != null) {
            // Defaults to 1, the front camera, when the extra is missing. Two specific device
            // models are then forced to the back camera whatever the extra says.
            mCameraFacing = mStartupIntent.getIntExtra("cameraFacing", 1);
        } else {
            mCameraFacing = 1;
        }
        String phone = SystemUtil.getSystemModel();
        LogUtils.LOGE(TAG, "phone = " + phone);
        if ("ATH-AL00".equals(phone)) {
            mCameraFacing = 0;
        } else if ("ATH-TL00H".equals(phone)) {
            mCameraFacing = 0;
        }

        LogUtils.LOGI("本次检测, 使用<%s>摄像头.", mCameraFacing == 1 ? "前置" : "后置");
    }

    /**
     * 检查是否是小米Mix1或Mix2，如果是，则对屏幕方向进行额外操作
     */
    protected void checkIfMiMix() {
        String model = Build.MODEL;
        // Matches a model name containing "mix" in any case but no "3", and only when mOrientation
        // is 0. Such devices get sensor portrait plus an orientation listener that restarts
        // detection when the display turns. All other devices get a fixed orientation from
        // mOrientation, and values outside 0..3 keep the portrait default.
        if (null != model && model.toLowerCase().contains("mix") &&
                !model.contains("3") && mOrientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setUpOrientationListener();
            mIsMiMix1or2 = true;
            LogUtils.LOGI(TAG, "Device: MI Mix or MI Mix 2.");
        } else {
            int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            switch (mOrientation) {
                case 0://Portrait
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case 1://LandScape
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case 2://Portrait,revers
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case 3://LandScape,revers
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
            }
            setRequestedOrientation(orientation);
            LogUtils.LOGI("屏幕方向: %d.", "" + orientation * 90);
        }
        // Saved so the orientation listener can spot a real rotation by comparing it with the
        // current display rotation.
        mCurrentRotation = getScreenRotation();
    }

    protected int getScreenRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    private void setUpOrientationListener() {
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The listener fires on every sensor update, so it acts only when the display
                // rotation actually changed. It then stops the preview, releases the SDK and
                // rebuilds through retry, unless stopDetect has raised mIsStopDetect.
                if (mCurrentRotation != getScreenRotation()) {
                    mCurrentRotation = getScreenRotation();
                    LogUtils.LOGI(TAG, "Orientation changed.");
                    hidePreview();
                    doRealease();
                    if(!mIsStopDetect) {
                        retry();
                    }
                }
            }
        };
        // The listener is enabled only when the device reports a usable orientation sensor.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    /**
     * 设置最大屏幕亮度
     */
    protected void setMaxBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 1.0f is full brightness. It applies only while this window is shown and does not change
        // the system setting.
        params.screenBrightness = 1.0f;
        window.setAttributes(params);
    }

    /**
     * 保持屏幕常亮
     */
    protected void setFullScreen() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 获得屏幕真实大小
     */
    protected void calculateScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        defaultDisplay.getMetrics(metrics);

        // Normalises the raw metrics to the current rotation. Example: 1080x2340 metrics give
        // width 1080 and height 2340 at ROTATION_0 or ROTATION_180, and width 2340 and height 1080
        // at ROTATION_90 or ROTATION_270. In both cases the preview below is 1080 wide and 2340
        // high.
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;
        int rotation = getScreenRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                mScreenWidth = Math.min(w, h);
                mScreenHeight = Math.max(w, h);
                break;
            case Surface.ROTATION_90:
                mScreenWidth = Math.max(w, h);
                mScreenHeight = Math.min(w, h);
                break;
            case Surface.ROTATION_180:
                mScreenWidth = Math.min(w, h);
                mScreenHeight = Math.max(w, h);
                break;
            case Surface.ROTATION_270:
                mScreenWidth = Math.max(w, h);
                mScreenHeight = Math.min(w, h);
                break;
        }

        // 获得预览View的宽、高：宽取较短边，高取较长边
        if (mScreenWidth > mScreenHeight) {
            mPreviewWidth = mScreenHeight;
            mPreviewHeight = mScreenWidth;
        } else {
            mPreviewWidth = mScreenWidth;
            mPreviewHeight = mScreenHeight;
        }
    }

    /**
     * 子类计算Preview大小
     */
    protected void calculatePreviewSize() {
        LogUtils.LOGI(TAG, "calculatePreviewSize");
    }

    /**
     * 设置Root布局
     */
    protected void setRootLayout() {
    }

    private void setupCallback() {
        // privateResetVariables has just nulled the callback, so in preSet this lookup always
        // happens. A later setLiveCheckCallback call replaces the result.
        if (mLiveCheckCallback == null) {
            setLiveCheckCallback(BASFaceHelper.getInstance().getCallback(mTranCode));
        }
    }

    public void setLiveCheckCallback(ILiveCheckCallback callback) {
        mLiveCheckCallback = callback;
    }

    /**
     * 初始化工作目录
     */
    protected boolean initWorkspacePath() {
        // Builds <disk cache path>/cloudwalk/bas-face and creates it if needed. It returns true
        // even when the root is null or mkdirs fails, so callers cannot detect a failure from the
        // result.
        mRootPath = getWorkingRootPath();
        if (null != mRootPath) {
            mLibFilesDirPath = String.format("%s/%s", mRootPath, "bas-face");
            // 创建lib文件存放目录
            File dir = new File(mLibFilesDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return true;
    }

    /**
     * 获取调用API方传递的参数
     */
    protected void initParameters() {
        // With a null intent nothing is read and the zeros set by privateResetVariables stay. In
        // practice privateInit has already stopped on that case.
        if (mStartupIntent != null) {
            mMotionCount = mStartupIntent.getIntExtra("motionCount", DEFAULT_MOTION_COUNT);
            LogUtils.LOGI(TAG, "动作个数 = " + mMotionCount + "原来值 = motionCount");
            mMotionWeight = mStartupIntent.getIntArrayExtra("motionWeight");
            // Counts only the positive weights. Example: motionCount 5 with weights {1,0,1,0,1,0}
            // gives count 3, so the count falls back to 4 and the weights become new int[4] of
            // zeros. setMotionSequences1 later turns those zeros into equal weights for indices
            // 0..3.
            if (null != mMotionWeight && mMotionWeight.length > 0) {
                int count = 0;
                for (int item : mMotionWeight) {
                    if (item > 0) {
                        count++;
                    }
                }
                if (mMotionCount > count) {
                    mMotionCount = DEFAULT_MOTION_COUNT;
                    mMotionWeight = new int[mMotionCount];
                }
            } else {
                mMotionWeight = null; // 未设置权重时按默认权重取 motionCount 个动作
            }

            // Also resets a count outside 1..6 to 4 with four zero weights. Example: motionCount 0
            // yields four motions drawn evenly from indices 0..3.
            if (mMotionCount < 1 || mMotionCount > 6) {
                mMotionCount = DEFAULT_MOTION_COUNT;
                mMotionWeight = new int[mMotionCount];
            }

            setMotionSequences1();

            mMotionTimeOut = mStartupIntent.getIntExtra("motionTimeout", DEFAULT_MOTION_TIMEOUT);

            // Result paths take the form <lib>/result/face_<millis>.jpg. createParentFile creates
            // that directory, or empties it when it already exists, so files from an earlier check
            // are removed.
            mImagePath = String.format("%s/result/face_%s.jpg", mLibFilesDirPath, System.currentTimeMillis());
            createParentFile(mImagePath);

            // The align image goes into the same result directory as align_<millis>.jpg. By this
            // point the directory was just emptied, so the second createParentFile call finds
            // nothing to delete.
            mAlignImagePath = mImagePath.replace("face_", "align_");
            createParentFile(mAlignImagePath);

            if (mIsRecoding){
                // The recording path is <lib>/result/alive.mp4, and its duration is the
                // recordDuration extra plus 30. With the default of 10 that gives 40.
                mRecordingFilePath = String.format("%salive.mp4", mRecordingDirectorPath = String.format("%s/result/", mLibFilesDirPath));
                mRecordingDuration = mStartupIntent.getIntExtra("recordDuration", DEFAULT_RECORDING_DURATION) + 30;
            }

            mIsSoundEnable = mStartupIntent.getBooleanExtra("soundEnable", true);

            mAlignCountDownEnable = mStartupIntent.getBooleanExtra("alignCountDownEnable", true);
            mTranCode = mStartupIntent.getStringExtra("tranCode");
            // One extra step for the align phase. Example: 4 motions give totalStep 5.
            totalStep = mMotionCount + 1;
        }
    }

    protected void setMotionSequences1() {
        // Relies on mMotionCount being no larger than the number of nonzero weights, and on every
        // weight index being a valid motion index 0..5. initParameters shapes both before calling
        // this.
        execLiveList = new CopyOnWriteArrayList<>();
        if (null == mMotionWeight) {
            // With no weights, the first max(4, mMotionCount) default weights are used. Example:
            // count 5 copies five ones, so index 5 cannot be drawn.
            int len = DEFAULT_MOTION_COUNT;
            if (len < mMotionCount) {
                len = mMotionCount;
            }

            mMotionWeight = new int[len];
            System.arraycopy(DEFAULT_MOTION_WEIGHT, 0, mMotionWeight, 0, len);
        } else {
            boolean allZero = true;
            int count = mMotionWeight.length;
            for (int i = 0; i < count; i++) {
                if (mMotionWeight[i] != 0) {
                    allZero = false;
                    break;
                }
            }
            // An all-zero array, such as the new int[4] made in initParameters, becomes equal
            // weights of 1.
            if (allZero) {
                Arrays.fill(mMotionWeight, 1);
            }
        }

        ArrayList<Pair<Integer, Integer>> motionList = new ArrayList<>();
        for (int i = 0; i < mMotionWeight.length; i++) {
            int weight = mMotionWeight[i];
            if (weight != 0) {
                // Each pair is (motion index, weight). Zero weights are left out and can never be
                // drawn.
                Pair<Integer, Integer> pair = new Pair<>(DEFAULT_MOTION_SEQUENCES[i], weight);
                motionList.add(pair);
            }
        }

        mMotionSequences = new int[mMotionCount];
        // Draws without replacement. Example: weights {3,1,0,2} and count 2 start with the list
        // (0,3),(1,1),(3,2). If WeightRandom returns 3, indexOf finds Pair(3, mMotionWeight[3]=2)
        // because Pair equality compares both members and the first member equals the weight
        // index. That pair is removed, and the next draw picks only between motions 0 and 1.
        for (int i = 0; i < mMotionCount; i++) {
            WeightRandom<Integer, Integer> random = new WeightRandom<>(motionList);
            int action = random.random();
            int index = motionList.indexOf(new Pair<>(action, mMotionWeight[action]));
            Pair<Integer, Integer> pair = motionList.get(index);
            mMotionSequences[i] = pair.first;

            motionList.remove(index);
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        for (int i : mMotionSequences) {
            // execLiveList receives the mapped action codes, while the log line uses the raw index
            // into MOTION_NAME.
            execLiveList.add(TransferUtils.transferActionCode(i));
            buffer.append(String.format("%s, ", MOTION_NAME[i]));
        }
        // Cuts the trailing ", ". This relies on at least one motion having been drawn.
        buffer.delete(buffer.length() - 2, buffer.length());
        buffer.append("]");
        LogUtils.LOGI(TAG, "动作序列=" + buffer.toString());
    }

    @Deprecated
    protected void setMotionSequences() {
        execLiveList = new CopyOnWriteArrayList<>();
        int motionLength = 6;
        int count = DEFAULT_MOTION_COUNT;
        if (null == mMotionWeight) {
            mMotionWeight = DEFAULT_MOTION_WEIGHT;
        } else {
            int len = mMotionWeight.length;
            int[] dest = new int[motionLength];
            count = 0;
            for (int i = 0; i < motionLength; i++) {
                if (i < len) {
                    dest[i] = mMotionWeight[i];
                    if (dest[i] > 0) {
                        count++;
                    }
                } else {
                    dest[i] = 0;
                }
            }
            mMotionWeight = dest;
        }

        if (mMotionCount < 1 || mMotionCount > count) {
            mMotionCount = count;
        }

        ArrayList<Integer> motionList = new ArrayList<>();
        ArrayList<Integer> weightList = new ArrayList<>();
        for (int i = 0; i < mMotionWeight.length; i++) {
            if (mMotionWeight[i] > 0) {
                motionList.add(DEFAULT_MOTION_SEQUENCES[i]);
                weightList.add(mMotionWeight[i]);
            }
        }

        mMotionSequences = new int[mMotionCount];
        for (int i = 0; i < mMotionCount; i++) {
            int sum = 0;
            for (int weight : weightList) {
                sum += weight;
            }

            // The roll lies in 0..sum, and a motion is chosen when lower <= roll <= upper, checked
            // from the first interval onward. Example: weights {2,1,1} give sum 4. Rolls 0 to 2
            // pick the first motion, 3 picks the second and 4 picks the third.
            int roll = (int) (Math.random() * (sum + 1));
            if (roll > sum) {
                roll = sum;
            }

            int lower = 0;
            int upper = 0;
            for (int j = 0; j < weightList.size(); j++) {
                upper = upper + weightList.get(j);
                if (roll >= lower && roll <= upper) {
                    mMotionSequences[i] = motionList.get(j);
                    motionList.remove(j);
                    weightList.remove(j);
                    break;
                }
                lower = upper;
            }
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (int i : mMotionSequences) {
            execLiveList.add(TransferUtils.transferActionCode(i));
            buffer.append(String.format("%s, ", MOTION_NAME[i]));
        }
        buffer.delete(buffer.length() - 2, buffer.length());
        buffer.append("]");
        LogUtils.LOGI(TAG, "动作序列=" + buffer.toString());
    }

    /**
     * 设置活体检测旋转图片的位置
     */
    protected void showRotateView() {

    }

    private void privateShowRotateView() {
        // Calls the showRotateView hook only on devices that use the orientation listener, and
        // only at rotation 2, which is Surface.ROTATION_180.
        int rotation = getScreenRotation();
        if (mIsMiMix1or2 && rotation == 2) {
            showRotateView();
        }
    }


    /**
     * 子类可override自定义需要的权限，如：录音权限等
     */
    protected void checkPermissions() {
        // Detection starts only from this callback. Without permission nothing starts here; the
        // dialog or the settings screen later reruns checkPermissions.
        privateCheckPermissions(new PermissionCallback() {
            @Override
            public void onCall(boolean has) {
                mIsHasPermission = has;
                if (has) {
                    LogUtils.LOGI(TAG, getString(R.string.bas_msg_has_permission));
                    initialize();
                    //开始活体检测
                    startDetectThread();
                } else {
                    LogUtils.LOGI(TAG, "checkPermissionscheckPermissions");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        LogUtils.LOGI(TAG, "onResume...");
        super.onResume();
        // Fails the check if it was interrupted mid-run: a step had begun and a face was already
        // seen. Setting mSuccess to 2 first means this happens once.
        if (currentStep > 0 && mSuccess == 1) {
            mSuccess = 2;
            LogUtils.LOGI(TAG, "onResume => finishCheck.");
            onMotionError(LiveCheckError.ERROR_INTERRUPTED);
        }

        isStop = false;
        isSetResult = false;

        // Every resume with permission restarts the run from step 0 through resetLive.
        if (mIsHasPermission) {
            resetLive();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.LOGI(TAG, "base onPause.");
        // Only a running check (currentStep > 0) is stopped on pause. That releases the SDK and
        // sets mIsStopDetect.
        if (currentStep > 0) {
            stopDetect();
        }

    }

    private void initialize() {
        // The SDK starts first so that initCallBack, at the end, has something to register with.
        // initializeView must run before initializePreview, which uses mCameraPreviewView without
        // a null check.
        initLiveDetect();
        initializeView();
        privateShowRotateView();
        initializePreview();
        initializeTimer();
        initCallBack();
    }

    protected boolean initLiveDetect() {
        cloudwalkSDK = CloudwalkSDK.getInstance();
        initRet = cloudwalkSDK.cwStart(this);
        LogUtils.LOGI(TAG, "initRet = " + initRet);
        // A non-zero cwStart result is mapped by TransferUtils and reported through onMotionError.
        // initialize ignores the return value and goes on with the remaining steps.
        if (initRet != 0) {
            onMotionError(TransferUtils.transferSDKInitErrorCode(initRet));
            return false;
        } else {
            LogUtils.LOGI("sdk init", "initRet = " + initRet);
        }

        if (initRet == 0) {
            LogUtils.LOGI("sdk init", "version = " + cloudwalkSDK.cwGetVersionInfo());
        }

        return true;
    }

    /**
     * 初始化界面
     */
    protected void initializeView() {
        // Needs the layout from setRootLayout to contain bas_live_camera_preview. The view is
        // sized to the short-by-long preview size from calculateScreenSize.
        mCameraPreviewView = findViewById(R.id.bas_live_camera_preview);
        orientation = getResources().getConfiguration().orientation;
        ViewGroup.LayoutParams param = mCameraPreviewView.getLayoutParams();
        param.width = mPreviewWidth;
        param.height = mPreviewHeight;
        mCameraPreviewView.setLayoutParams(param);

        setVisibility(mCameraPreviewView, View.GONE);
        setVisibility(mCameraPreviewView, View.VISIBLE);

    }

    /**
     * 初始化预览
     */
    protected void initializePreview() {
        if (mCameraPreviewView != null) {
            mCameraPreviewView.setVisibility(View.VISIBLE);
        }
        mCameraPreviewView.setScreenOrientation(orientation);
        mCameraPreviewView.setCaremaId(mCameraFacing);
    }

    /**
     * 启动人脸检测
     */
    private void startDetectThread() {
        // Configures the SDK for liveness on the calling thread rather than starting a thread. The
        // best-face cache is cleared first so that no frame from an earlier run can be chosen.
        if (initRet == 0 && null != cloudwalkSDK) {
            /**
             * 启动前调用清空缓存方法
             * */
            cloudwalkSDK.cwClearBestFace();
            //设置活体检测
            cloudwalkSDK.setWorkType(CloudwalkSDK.DetectType.LIVE_DETECT);
            cloudwalkSDK.cwResetLivenessTarget();
            cloudwalkSDK.setStageflag(1);
            cloudwalkSDK.setPushFrame(true);

        } else {
            onMotionError(TransferUtils.transferSDKInitErrorCode(initRet));
        }
        // The align countdown starts from the remaining mAlignCountDuration, not always from the
        // full 30 seconds.
        if (mAlignCountDownEnable) {
            startAlignCountTimerRunnable(mAlignCountDuration); // 对齐倒计时
        }
    }

    /**
     * 停止相机预览
     */
    private void hidePreview() {
        if (mCameraPreviewView != null) {
            mCameraPreviewView.stopCameraPreview();
        }
    }

    protected void stopDetect() {
        // Raising mIsStopDetect first stops the orientation listener from calling retry after this
        // release.
        mIsStopDetect = true;
        hidePreview();
        doRealease();
    }

    protected String mLibFilesDirPath;
    protected String mRootPath;
    protected ILiveCheckCallback mLiveCheckCallback;
    private byte[] mAlignImageData;

    protected String mRecordingFilePath;
    protected String mRecordingDirectorPath;

    protected int mCurrentRotation;
    private OrientationEventListener mOrientationListener;
    protected boolean mIsSoundEnable;

    protected void onMotionCompleted(byte[] data,String recordPath) {
        // 动作都检测完成之后，对齐照片是全局变量
        vibrate(50);
        if (mIsSoundEnable) {
            MediaController.getInstance().stop();
        }

        doRealease();

        boolean result = false;
        if (mLiveCheckCallback != null) {
            // Result wraps the activity in a WeakReference together with the align image and
            // recording paths. A true return means nothing more happens here.
            result = mLiveCheckCallback.onCaptureSuccess(this,
                    new Result(new WeakReference<BASFaceBaseActivity>(BASFaceBaseActivity.this), mAlignImagePath,mRecordingFilePath));
        }

        // A false return, or having no callback at all, ends the check through finishCheck(true).
        if (!result) {
            LogUtils.LOGI(TAG, "callback return false => finishCheck.");
            finishCheck(true);
        }
    }



    protected void onMotionUpdate(int progress, int step) {
        // Subclass hook for a step change. The base only vibrates for 50 ms, which needs the
        // VIBRATE permission.
        vibrate(50);
    }

    /**
     * updateStepLayout calls this form with a localised tip. The base drops the tip and calls the
     * two-argument form.
     */
    protected void onMotionUpdate(int progress, int step, String tips) {
        LogUtils.LOGI(TAG, "onMotionUpdate with three args");
        onMotionUpdate(progress, step);
    }

    protected void onMotionCountDownTick(float djscount) {
        LogUtils.LOGI(TAG, " onMotionCount111 = " + djscount);
    }

    protected void onMotionCountDownEnd() {
        LogUtils.LOGI(TAG, " bas base onMotionCountDownEnd ...");
    }

    protected void onAlignCountDownTick(float djscount) {
        LogUtils.LOGI(TAG, " onAlignCountDownTick = " + djscount);

    }

    protected void onMotionError(int motionErrorCode) {
        LogUtils.LOGI(TAG, "onMotionError: %s." + LiveCheckError.getErrorDesc(motionErrorCode));
        // Order: release the SDK and set the error result, then remove the partial result files,
        // then end the check.
        doReleaseWithError(motionErrorCode);
        deleteResultFiles();
        LogUtils.LOGI(TAG, "onMotionError => finishCheck.");
        // ERROR_CPU_NOT_SUPPORT, and ERROR_STARTUP with a null intent, both call finish directly.
        // Every other code goes through the finishCheck hook, which subclasses must use to close
        // the screen.
        if(LiveCheckError.ERROR_CPU_NOT_SUPPORT!=motionErrorCode
            &&(LiveCheckError.ERROR_STARTUP!=motionErrorCode
                ||mStartupIntent!=null)) {
            finishCheck(false);
        }else {
            finish();
        }
    }

    protected void onMotionState(FaceInfo.FaceState state, FaceInfo.FaceDistance distance, Rect rect) {

    }

    protected void onMotionAlign(FaceInfo.FaceState state, FaceInfo.FaceDistance distance) {

    }

    protected void showPreview(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        setVisibility(mCameraPreviewView, visibility);
    }

    protected void deleteResultFiles() {
        // Removes the align image and the recording so that a failed check leaves no result
        // behind. mImagePath is not in this list.
        String[] files = {mAlignImagePath, mRecordingFilePath};
        for (String path : files) {
            FileUtil.delete(path);
        }
    }

    protected void releaseResource() {
        // Detaches the frame callback first so that no frame reaches the SDK during cwDestory. It
        // then drops every queued message and runnable.
        if (mCameraPreviewView != null) {
            mCameraPreviewView.setCWPreviewCallback(null);
        }

        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        if (cloudwalkSDK != null) {
            cloudwalkSDK.cwDestory();
        }
    }

    protected String getWorkingRootPath() {
        // The root directory is created here. initWorkspacePath nests bas-face under it.
        String dir = FileUtil.getDiskCachePath(this) + File.separator + "cloudwalk";
        FileUtil.mkDir(dir);
        return dir;
    }

    protected void privateCheckPermissions(PermissionCallback callback) {
        mPermissionCallback = callback;
        // Below API 23, or with every permission already granted, the callback runs at once with
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !privateIsGranted(PERMISSIONS)) {
            // If the system wants a rationale shown for any of the permissions, the custom dialog
            // opens instead of the system prompt.
            if (privateShouldShowRequestPermissionRationale(PERMISSIONS)) {//true
                showPermissionDialog();
            } else {//false
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
                mSuccess = 0;
            }
        } else {
            mPermissionCallback.onCall(true);
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be cancelled, so the user must pick the settings screen or cancel.
        // Cancel fails the check with ERROR_PERMISSION.
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.request_permission))
                    .setMessage(getResources().getString(R.string.request_permission_msg))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.request_permission_setting),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String brand = Build.BRAND;
                                    // Picks a settings screen by the lower-cased Build.BRAND. Each
                                    // vendor-specific launcher falls back to the standard app
                                    // details screen.
                                    if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
                                        gotoMiuiPermission();
                                    } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
                                        gotoMeizuPermission();
                                    } else if (TextUtils.equals(brand.toLowerCase(), "huawei") || TextUtils.equals(brand.toLowerCase(), "honor")) {
                                        gotoHuaweiPermission();
                                    } else {
                                        startActivityForResult(getAppDetailSettingIntent(), OPEN_PERMISSIONS_MANUALLY);
                                    }
                                    // Reports the button click to the analytics auto-track helper.
                                    // It does not affect the flow.
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.request_permission_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onMotionError(LiveCheckError.ERROR_PERMISSION);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).create();
        }

        if (permissionDialog != null) {
            permissionDialog.show();
        }

    }

    /**
     * 是否所有的权限都已经授权
     */
    private boolean privateIsGranted(String[] PERMISSIONS) {
        // A null or empty array counts as granted. checkSelfPermission exists only from API 23,
        // and its only caller checks that level first.
        if (PERMISSIONS != null && PERMISSIONS.length != 0) {
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

            }
        }

        return true;
    }

    /**
     * 权限是否需要弹出对话框提醒请求权限
     */
    private boolean privateShouldShowRequestPermissionRationale(String[] PERMISSIONS) {
        // Returns true as soon as any one permission needs a rationale.
        if (PERMISSIONS != null && PERMISSIONS.length != 0) {
            for (String permission : PERMISSIONS) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 用户授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a sum of 0 means all were
            // granted. Example: {0,-1,0,0} sums to -1 and shows the dialog. An empty array, which
            // is what a cancelled request returns, also counts as not granted.
            int sum = 0;
            for (int i : grantResults) {
                sum += i;
            }
            boolean granted = grantResults.length > 0 && sum == 0;
            if (mPermissionCallback != null && granted) {
                mPermissionCallback.onCall(true);
            } else {
                showPermissionDialog();
            }
        }
    }

    private boolean createParentFile(String filePath) {
        // Creates a missing parent directory. An existing one is emptied of its direct children.
        // The return value comes from mkdirs only, and failed deletions are not reported.
        File parentFile = new File(filePath).getParentFile();
        if(!parentFile.exists()){
            return parentFile.mkdirs();
        }else{
            File[] listFiles = parentFile.listFiles();
            if(listFiles == null || listFiles.length == 0){
                return true;
            }else{
                for (int i = 0; i< listFiles.length; i++){
                    listFiles[i].delete();
                }
            }
        }
        return true;
    }

    protected void finishCheck(boolean exit) {
        // Null bundle form. Subclasses override the two-argument version to close the screen.
        finishCheck(exit, null);
    }

    /**
     * 子类需覆写该方法
     */
    public void finishCheck(boolean exit, Bundle bundle) {
    }

    @Override
    public void onBackPressed() {
        // Back sets an INTERRUPTED error result and finishes directly. It does not go through
        // onMotionError, so the result files are not deleted and finishCheck is not called.
        doReleaseWithError(LiveCheckError.ERROR_INTERRUPTED);
        finish();
    }

    private void doReleaseWithError(int errorCode) {
        doRealease();
        createErrorIntent(errorCode);
    }

    private void doRealease() {
        // mIsRelease guards finish and onDestroy from a second release. onMotionError and
        // onMotionCompleted release without checking it.
        releaseResource();
        mIsRelease = true;
    }

    private void vibrate(long duration) {
        // The Vibrator is fetched lazily on first use and reused afterwards.
        if (null == mVibrator) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(duration);
    }

    public void setSoundEnable(boolean enable) {
        // During the motion phase (a face is being tracked), enabling sound replays the current
        // motion's prompt. Disabling it stops playback. Before that phase the align prompt is used
        // instead.
        mIsSoundEnable = enable;
        if (isStartDetectFace) {
            if (mIsSoundEnable && currentLivessType != -1) {
                MediaController.getInstance().playNotice(this, currentLivessType, mLiveLanguage);
                if (mMainHandler != null && isFirst) {
                    isFirst = false;
                    mMainHandler.postDelayed(mDetectSoundRunnable, 100);
                }
            } else {
                MediaController.getInstance().stop();
            }
        } else {
            if (mIsSoundEnable) {
                MediaController.getInstance().playNotice(this, MediaController.NOTICE_ALIGN, mLiveLanguage);
            } else {
                MediaController.getInstance().stop();
            }
        }
    }

    public boolean isSoundEnable() {
        return mIsSoundEnable;

    }

    private Intent createErrorIntent(int errorCode) {
        // The result code is RESULT_OK for errors as well. The caller reads the outcome from the
        // bas_result_success extra, which only this intent sets, together with the error code and
        // message.
        mResultIntent = new Intent();
        mResultIntent.putExtra("bas_result_success", false);
        mResultIntent.putExtra("bas_result_error_code", errorCode);
        mResultIntent.putExtra("bas_result_error_message", LiveCheckError.getErrorMessage(errorCode));
        setResult(Activity.RESULT_OK, mResultIntent);
        return mResultIntent;
    }

    private Intent createSuccessIntent(byte[] imageData, String recordingFile,String imagePath) {
        // The success intent carries only the recording path and the image path, both of which may
        // be null.
        mResultIntent = new Intent();
        mResultIntent.putExtra("result_video_data", recordingFile);
        mResultIntent.putExtra("result_image_path", imagePath);
        setResult(Activity.RESULT_OK, mResultIntent);
        return mResultIntent;
    }

    public void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void finish() {
        // The preview is hidden before release so that no frame is shown from a destroyed session.
        showPreview(false);
        if (!mIsRelease) {
            doRealease();
        }
        if (null != mOrientationListener) {
            mOrientationListener.disable();
        }

        // Unregisters this check's callback from BASFaceHelper under mTranCode before the activity
        // closes.
        BASFaceHelper.getInstance().removeCallback(mTranCode);
        super.finish();
    }

    protected interface PermissionCallback {
        void onCall(boolean has);
    }

    protected void changeCameraFacing() {
        // stopDetect releases the camera and SDK, and retry rebuilds them. privateResetVariables
        // clears mIsStopDetect again along the way.
        mCameraFacing = mCameraFacing == 1 ? 0 : 1;
        stopDetect();
        retry();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from any settings screen dismisses the dialog and checks the permissions
        // again. The resultCode is ignored, so granted state is read afresh.
        if (requestCode == OPEN_PERMISSIONS_MANUALLY) {
            if (permissionDialog != null){
                permissionDialog.dismiss();
            }
            checkPermissions();
        }
    }

    private void gotoMiuiPermission() {
        // startActivityForResult throws when no such component exists. Each catch then tries the
        // next editor activity and finally the standard app details screen.
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.setComponent(componentName);
            localIntent.putExtra("extra_pkgname", getApplicationContext().getPackageName());
            startActivityForResult(localIntent, OPEN_PERMISSIONS_MANUALLY);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.setComponent(componentName);
                localIntent.putExtra("extra_pkgname", getApplicationContext().getPackageName());
                startActivityForResult(localIntent, OPEN_PERMISSIONS_MANUALLY);
            } catch (Exception ee) {
                startActivityForResult(getAppDetailSettingIntent(), OPEN_PERMISSIONS_MANUALLY);
            }
        }
    }

    private void gotoMeizuPermission() {
        try {
            // Passes a fixed package name rather than getPackageName(). It falls back to the app
            // details screen on any exception.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.icbc.bas.face");
            startActivityForResult(intent, OPEN_PERMISSIONS_MANUALLY);
        } catch (Exception e) {
            e.printStackTrace();
            startActivityForResult(getAppDetailSettingIntent(), OPEN_PERMISSIONS_MANUALLY);
        }
    }

    private void gotoHuaweiPermission() {
        try {
            // Opens the vendor permission manager directly by component. It falls back to the app
            // details screen if that fails.
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            startActivityForResult(intent, OPEN_PERMISSIONS_MANUALLY);
        } catch (Exception e) {
            e.printStackTrace();
            startActivityForResult(getAppDetailSettingIntent(), OPEN_PERMISSIONS_MANUALLY);
        }
    }

    private Intent getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        // From API 9 this builds the standard APPLICATION_DETAILS_SETTINGS intent with a package:
        // URI. The older branch targets the InstalledAppDetails activity instead.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return localIntent;
    }

    private void initCallBack() {
        // Fetches the callback by mTranCode again in case none was set. It then registers this
        // activity for face info, liveness, preview frames and camera events.
        if (mLiveCheckCallback == null) {
            setLiveCheckCallback(BASFaceHelper.getInstance().getCallback(mTranCode));
        }
        if (cloudwalkSDK != null) {
            cloudwalkSDK.cwFaceInfoCallback(this);
            cloudwalkSDK.cwLivessInfoCallback(this);
        }
        if (mCameraPreviewView != null) {
            mCameraPreviewView.setCWPreviewCallback(this);
            mCameraPreviewView.setDelegate(this);
        }

    }


    private void getBestFace() {
        // Copies the SDK's best and next faces, and their info, into static Builder fields.
        // doFrontFaceLivess then reads bestFaceData from there.
        Builder.clipedBestFaceData = cloudwalkSDK.cwGetClipedBestFace();
        Builder.bestFaceData = cloudwalkSDK.cwGetOriBestFace();
        Builder.nextFaceData = cloudwalkSDK.cwGetNextFace();
        Builder.bestInfo = cloudwalkSDK.cwGetBestInfo();
        Builder.nextInfo = cloudwalkSDK.cwGetNextInfo();
    }

    private void clearBestFace() {
        cloudwalkSDK.cwClearBestFace();
    }


    private AlignCountRunnable mAlignCountRunnable;


    private void doFrontFaceLivess() {
        // A cwVerifyBestImg result of 0 means the check passed. A missing SDK counts as a failure.
        if (null != cloudwalkSDK && cloudwalkSDK.cwVerifyBestImg() == 0) {
            isLivePass = true;
        } else {
            isLivePass = false;
        }
        if (Builder.antiHackMethod == 1) {
            if (isLivePass) {// 验证通过
                LogUtils.LOGI(TAG, "Call LiveCheckCallback.");
                // The success result is set before the image file is written and before the
                // callback runs, so a host finishing from the callback already has it.
                createSuccessIntent(Builder.bestFaceData,mRecordingFilePath,mAlignImagePath);
                if (null != Builder.bestFaceData) {//把照片缓存写入文件
                    FileUtil.writeByteArrayToFile(Builder.bestFaceData, mAlignImagePath);
                }
                onMotionCompleted(Builder.bestFaceData,mRecordingFilePath);

            } else {// 验证不通过
                // A failed verification sends a fixed SDK code through TransferUtils to
                // onMotionError.
                onMotionError(TransferUtils.transferErrorCode(75003902));
            }
        } else {
            mMainHandler.obtainMessage(SET_RESULT, 618).sendToTarget();
        }
    }

    private void doNextStep() {
        // The align countdown stops at step 1. A step layout update follows after 250 ms at step 1
        // or 500 ms for later motions. At the final step only isLivePass is set. PLAY_GOOD after
        // 250 ms then leads to NEXT_STEP.
        if (1 == currentStep && mAlignCountDownEnable) {
            stopAlignCountTimerRunnable();
        }
        MediaController.getInstance().stop();
        if (1 == currentStep) {
            mMainHandler.sendEmptyMessageDelayed(UPDATESTEPLAYOUT, 250);
        } else if (totalStep == currentStep) {
            isLivePass = true;
        } else {
            mMainHandler.sendEmptyMessageDelayed(UPDATESTEPLAYOUT, 500);
        }
        mMainHandler.sendEmptyMessageDelayed(PLAY_GOOD, 250);
    }

    private void resetLive() {
        if (mMainHandler != null) {
            // Drops every pending timer tick and message before starting a new run.
            mMainHandler.removeCallbacksAndMessages(null);
        }

        Builder.bestFaceData = null;
        Builder.clipedBestFaceData = null;
        isLivePass = false;
        if (mIsSoundEnable) {
            MediaController.getInstance().playNotice(this, MediaController.NOTICE_ALIGN, mLiveLanguage);
        }
        isSetResult = false;
        // The class lock is the same one the SDK callbacks take when they increment currentStep.
        synchronized (BASFaceBaseActivity.class) {
            currentStep = 0;
        }
        isStartDetectFace = false;
        startDetectThread();
        // cwStartCamera opens the camera. If a preview is already running, it is restarted so the
        // new session takes effect.
        if (mCameraPreviewView != null) {
            mCameraPreviewView.cwStartCamera();
            if (mCameraPreviewView.getPreviewing()) {
                mCameraPreviewView.stopCameraPreview();
                mCameraPreviewView.showCameraPreview();
            }
        }

    }

    @Override
    public void onCWPreviewFrame(byte[] data, int augW, int augH, int augFormat, int augOrien, int augMirror) {
        // Every preview frame is pushed to the SDK, together with its size, format, orientation
        // and mirror flag.
        if (cloudwalkSDK != null) {
            cloudwalkSDK.cwPushFrame(data, augW, augH, augFormat, augOrien, augMirror);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-arms the sound runnable that onStop disarmed, so the next motion can start detection
        // again.
        mDetectSoundRunnable.setFlag(true);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases only when finish or an error path has not already done so.
        if (!mIsRelease) {
            doRealease();
        }
        if (null != mOrientationListener) {
            mOrientationListener.disable();
        }
    }

    @Override
    protected void onStop() {
        LogUtils.LOGI(TAG, "onStop...");
        super.onStop();
        // Stops the camera, the timers and the sound runnable, and clears the handler queue.
        // isStop makes detectLivess drop any late result until onResume.
        if (mCameraPreviewView != null) {
            mCameraPreviewView.cwStopCamera();
        }
        if (mAlignCountDownEnable) {
            stopAlignCountTimerRunnable();
        }
        if (currentStep > 0) {
            stopTimerRunnable();
            stopDetectSoundRunable();
        }
        if (permissionDialog != null){
            permissionDialog = null;
        }
        isStop = true;
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        MediaController.getInstance().stop();
    }

    private void startLivessDetect(int actionType) {
        // Plays the motion's voice prompt if sound is on, then posts DetectSoundRunnable after 100
        // ms. That runnable starts the motion countdown and the SDK's detection.
        currentLivessType = actionType;
        isFirst = true;
        if (mIsSoundEnable && currentLivessType != -1) {
            MediaController.getInstance().playNotice(this, currentLivessType, mLiveLanguage);
        }
        if (mMainHandler != null && isFirst) {
            isFirst = false;
            mMainHandler.postDelayed(mDetectSoundRunnable, 100);
        }
    }

    /**
     * 更新动作描述
     *
     * @param action 当前检测动作
     */
    private void updateStepLayout(int action) {
        String tips = "";
        // Switches on the mapped action code. Codes without a case, such as 4, give an empty tip.
        switch (action) {
            case 0:
                tips = getResources().getString(R.string.cloudwalk_motion_text_eye);
                break;
            case 2:
                tips = getResources().getString(R.string.cloudwalk_motion_text_headleft);
                break;
            case 3:
                tips = getResources().getString(R.string.cloudwalk_motion_text_headright);
                break;
            case 1:
                tips = getResources().getString(R.string.cloudwalk_motion_text_mouth);
                break;
            case 5:
                tips = getResources().getString(R.string.cloudwalk_motion_text_nod);
                break;
            case 6:
                tips = getResources().getString(R.string.cloudwalk_motion_text_shake);
                break;
            default:
                break;
        }

        onMotionUpdate(currentStep, action, tips);
    }

    private void updateCount(int djsCount) {
        // Negative counts are not passed to the hook.
        if (djsCount >= 0) {
            onMotionCountDownTick(djsCount);
        }
    }

    @Override
    public void detectFaceInfo(FaceInfo[] faceInfos, int pushResult) {
        // Reports at most once per second. The lastTime value is shared by both branches, so a
        // face that appears or disappears within a second of the last report is not reported.
        long currentTime = System.currentTimeMillis();
        LogUtils.setLogI(true);
        if (pushResult > 0) {
            LogUtils.LOGI(TAG, "faceInfo = " + faceInfos[0].toString());
            // Set on every frame that contains a face, even when the report itself is throttled.
            mSuccess = 1;    //检测过程中，完成对齐说明后，第一次检测到人脸的标志
            if ((currentTime - lastTime) > 1000) {
                onMotionState(FaceInfo.FaceState.NORMAL, null, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onMotionAlign runs on the UI thread, while onMotionState is called on
                        // whichever thread delivered the callback.
                        onMotionAlign(FaceInfo.FaceState.NORMAL, FaceInfo.FaceDistance.NORMAL);
                    }
                });
                lastTime = currentTime;
                isStartDetectFace = true;
            }

        } else {
            if (currentTime - lastTime > 1000) {
                onMotionState(FaceInfo.FaceState.MISSED, null, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMotionAlign(FaceInfo.FaceState.MISSED, FaceInfo.FaceDistance.UNKNOWN);
                    }
                });
                lastTime = currentTime;
                isStartDetectFace = false;
            }
        }
    }

    public boolean isDetectAttack(int motionError) {
        // True only for the six listed codes.
        if (motionError == 700
                || motionError == 701
                || motionError == 702
                || motionError == 703
                || motionError == 704
                || motionError == 75003901
        ) {
            return true;
        }
        return false;
    }

    @Override
    public void detectLivess(int state, byte[] previewData) {
        // Liveness and the motion countdown stop for every result, even one that is then dropped
        // because isSetResult or isStop is set.
        if (null != cloudwalkSDK) {
            cloudwalkSDK.cwStopLivess();
        }
        stopTimerRunnable();
        if (isSetResult || isStop) {
            return;
        }
        // Only state codes 600 to 605 advance a step. Example: with currentStep 2 and totalStep 3,
        // a 601 moves it to 3 and doNextStep marks the check as passed.
        switch (state) {
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
                synchronized (BASFaceBaseActivity.class) {
                    currentStep += 1;
                }
                doNextStep();
                break;
            default:
                break;
        }

    }

    @Override
    public void onActionNotStandard(int action) {
        // Ignored during the align phase (step 0) and after a pass. Otherwise the action code
        // becomes an error through SET_RESULT.
        if (currentStep == 0 || isLivePass) {
            return;
        }
        if (null != cloudwalkSDK) {
            cloudwalkSDK.cwStopLivess();
        }

        mMainHandler.obtainMessage(SET_RESULT, action).sendToTarget();
    }

    @Override
    public void detectFinished() {


    }

    @Override
    public void detectInfo(int info) {
        long currentTime = System.currentTimeMillis();
        // Throttled to one info code per second, and handed to the main thread through READYINFO.
        if ((currentTime - mLastPrepareInfoTime) > 1000) {
            mLastPrepareInfoTime = currentTime;
            mMainHandler.obtainMessage(READYINFO, info).sendToTarget();
        }
    }

    @Override
    public void detectReady() {
        // Moves the check into step 1. If no face has been tracked yet, DETECT_READY is polled,
        // first after 2 s and then every 400 ms, until a face appears.
        synchronized (BASFaceBaseActivity.class) {
            currentStep += 1;
        }
        if (null != cloudwalkSDK) {
            cloudwalkSDK.cwStopLivess();
        }
        if (isStartDetectFace) {
            doNextStep();
        } else {
            mMainHandler.sendEmptyMessageDelayed(DETECT_READY, 2000);
        }
    }

    private void startTimerRunnable(int totalTime) {
        // Replaces the current countdown. A delay of 0 queues the first tick on the handler
        // instead of running it inline.
        mFaceTimerRunnable = new TimerRunnable(totalTime, this);
        mMainHandler.postDelayed(mFaceTimerRunnable, 0);
    }

    DetectSoundRunnable mDetectSoundRunnable;

    /**
     * Posted 100 ms after a motion prompt. It starts the motion countdown and then the SDK's
     * detection for currentLivessType. A false flag makes it return without doing anything.
     */
    public static class DetectSoundRunnable implements Runnable {
        private final WeakReference<BASFaceBaseActivity> mActivity;
        private boolean flag = true;

        public DetectSoundRunnable(BASFaceBaseActivity activity) {
            mActivity = new WeakReference<BASFaceBaseActivity>(activity);
        }


        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            if (!flag) {
                return;
            }
            BASFaceBaseActivity activity = mActivity.get();
            activity.startTimerRunnable(activity.mMotionTimeOut);
            if (activity.cloudwalkSDK != null) {
                activity.cloudwalkSDK.cwStartLivess(activity.currentLivessType);
            }
        }
    }

    private void startAlignCountTimerRunnable(int totalTime) {
        mAlignCountRunnable = new AlignCountRunnable(totalTime, this);
        mMainHandler.postDelayed(mAlignCountRunnable, 0);
    }

    void stopAlignCountTimerRunnable() {
        // Only clears the flag. A tick already queued still runs, but returns at once.
        if (mAlignCountRunnable != null) {
            LogUtils.LOGI(TAG, " stopAlignCountTime ...");
            mAlignCountRunnable.setFlag(false);
        }
    }

    void stopTimerRunnable() {
        // Stops the motion countdown the same way, by its flag.
        if (mFaceTimerRunnable != null) {
            mFaceTimerRunnable.setFlag(false);
        }
    }

    void stopDetectSoundRunable() {
        if (mDetectSoundRunnable != null) {
            mDetectSoundRunnable.setFlag(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only logs the new orientation. The orientation listener, not this method, reacts to
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int ori = newConfig.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtils.LOGI(TAG, "现在是横屏");
        }
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            LogUtils.LOGI(TAG, "现在是竖屏");
        }
    }

    public boolean isAppOnForeground() {
        // True only when this app's process is listed with IMPORTANCE_FOREGROUND. A null process
        // list counts as background.
        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void showReadyInfo(int readyInfo) {
        // Skips info 0 while no info has ever been posted. Every other code goes to the
        // onMotionAlignError hook.
        if (readyInfo == 0 && mLastPrepareInfoTime == 0) {
            return;
        }
        onMotionAlignError(readyInfo);
    }

    protected void onMotionAlignError(int errorCode) {
        LogUtils.LOGI(TAG, " bas onMotionAlignError ..." + errorCode);

    }


    @Override
    public void onOpenCameraError() {
        // A camera open failure ends the check with ERROR_OPEN_CAMERA.
        onMotionError(LiveCheckError.ERROR_OPEN_CAMERA);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    protected void initializeTimer() {

    }

    protected void setupStartupIntent() {
        // Subclasses may override this to supply a different Intent. onCreate reads mStartupIntent
        // immediately afterwards.
        mStartupIntent = getIntent();
    }
    protected void resetVariables() {

    }

    /**
     * 倒计时类
     */
    static class AlignCountRunnable implements Runnable {
        boolean flag = true;
        int djsCount = 5;
        private final int oriCount;
        private final WeakReference<BASFaceBaseActivity> mActivity;

        /**
         * djsCount starts at the given total and counts down once per tick. oriCount keeps the
         * starting value.
         */
        public AlignCountRunnable(int totalTime, BASFaceBaseActivity act) {
            this.djsCount = totalTime;
            oriCount = totalTime;
            mActivity = new WeakReference<BASFaceBaseActivity>(act);
        }


        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }


        @Override
        public void run() {
            BASFaceBaseActivity activity = mActivity.get();
            if (!flag || activity == null) {
                return;
            }
            // Ticks run about once a second. Example: a total of 30 reports 30 down to 0. On the
            // tick after 0, djsCount is -1 and the check fails with ERROR_ALIGN_TIMEOUT.
            if (djsCount >= 0) {
                activity.onAlignCountDownTick(djsCount);
            }
            djsCount--;
            // Also lowers the activity's remaining align time, so a restart continues from where
            // this countdown stopped.
            activity.mAlignCountDuration -- ;
            LogUtils.LOGI(TAG, " djsCount = " + djsCount);
            if (djsCount >= 0) {
                // Reschedules through activity.mAlignCountRunnable rather than this object, so it
                // relies on this runnable still being the current one.
                activity.mMainHandler.postDelayed(activity.mAlignCountRunnable, 1000);
            } else {
                activity.onMotionError(LiveCheckError.ERROR_ALIGN_TIMEOUT);
            }


        }
    }


    /**
     * 倒计时类
     */
    static class TimerRunnable implements Runnable {
        boolean flag = true;
        int djsCount = 5;
        private final int oriCount;
        private final WeakReference<BASFaceBaseActivity> mActivity;

        public TimerRunnable(int totalTime, BASFaceBaseActivity act) {
            this.djsCount = totalTime;
            oriCount = totalTime;
            mActivity = new WeakReference<BASFaceBaseActivity>(act);
        }


        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }


        @Override
        public void run() {
            BASFaceBaseActivity activity = mActivity.get();
            if (!flag || activity == null) {
                return;
            }
            // Sends the current count to the main thread, where updateCount passes it to
            // onMotionCountDownTick.
            activity.mMainHandler.obtainMessage(UPDATE_STEP_PROCRESS, djsCount).sendToTarget();
            djsCount--;
            // Example: mMotionTimeOut 10 reports 10 down to 0. On the eleventh run, about 10 s
            // later, detection stops and SET_RESULT sends a fixed code.
            if (djsCount >= 0) {
                activity.mMainHandler.postDelayed(activity.mFaceTimerRunnable, 1000);
            } else {
                if (null != activity.cloudwalkSDK) {
                    activity.cloudwalkSDK.cwStopLivess();
                }
                activity.onMotionCountDownEnd();
                activity.mMainHandler.obtainMessage(SET_RESULT, 703).sendToTarget();
            }


        }
    }

    /**
     * Every step transition and error from the SDK callbacks and timers passes through this
     * handler on the main thread. It holds the activity weakly and ignores messages once the
     * activity has been collected.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<BASFaceBaseActivity> mActivity;

        public MainHandler(BASFaceBaseActivity activity) {
            mActivity = new WeakReference<BASFaceBaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BASFaceBaseActivity activity = mActivity.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case SET_RESULT:
                    // The obj is always an Integer SDK code. TransferUtils maps it to a
                    // LiveCheckError code.
                    int errorCode = (int) msg.obj;
                    LogUtils.LOGI(TAG, "errorCode = " + errorCode);
                    activity.onMotionError(TransferUtils.transferErrorCode(errorCode));

                    break;
                case UPDATESTEPLAYOUT:
                    if (activity.execLiveList != null && activity.execLiveList.size() > 0) {
                        // Uses the action at currentStep - 1. Example: at step 1 this is the first
                        // drawn motion.
                        activity.updateStepLayout(activity.execLiveList.get(activity.currentStep - 1));
                    }
                    break;
                case UPDATE_STEP_PROCRESS:
                    activity.updateCount((int) msg.obj);

                    break;
                case NEXT_STEP:
                    // At the final step, frame pushing stops and the best faces are collected.
                    // Verification runs only when Builder.antiHackMethod is 1. Any other step
                    // starts the motion for currentStep - 1.
                    if (activity.totalStep == activity.currentStep) {
                        if (activity.cloudwalkSDK != null) {
                            activity.cloudwalkSDK.setPushFrame(false);
                        }
                        activity.getBestFace();
                        if (Builder.antiHackMethod == 1) {
                            activity.doFrontFaceLivess();
                        }
                    } else {
                        activity.startLivessDetect(activity.execLiveList.get(activity.currentStep - 1));
                    }
                    break;
                case READYINFO:
                    activity.showReadyInfo((int) msg.obj);
                    break;
                case DETECT_READY:
                    // Clears duplicate polls first, so only one poll is ever pending. It advances
                    // once a face is tracked and at least one motion is configured.
                    removeMessages(DETECT_READY);
                    if (activity.isStartDetectFace && activity.mMotionCount > 0) {
                        activity.doNextStep();
                    } else {
                        sendEmptyMessageDelayed(DETECT_READY, 400);
                    }
                    break;
                case SOUND_AGAIN:
                    break;
                case PLAY_GOOD:
                    // Step 1, or sound turned off, moves on at once. Otherwise the "good" prompt
                    // plays and NEXT_STEP follows 1 s later. This case has no break, but the
                    // default case only breaks.
                    if (activity.mIsSoundEnable && activity.currentStep != 1) {
                        MediaController.getInstance().playGood(activity, activity.mLiveLanguage);
                        sendEmptyMessageDelayed(NEXT_STEP, 1000);
                    } else {
                        sendEmptyMessage(NEXT_STEP);
                    }
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    }

}
