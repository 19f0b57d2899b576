/*
 * Runs a camera-based face liveness check as a base Activity; subclasses supply the layout and the
 * UI hooks. onCreate reads the launch Intent and builds a title-bar container, then privateInit
 * and preSet set the orientation, camera facing, work directories and a weighted random motion
 * sequence. It then asks for permissions before starting the CloudwalkSDK and pushing each preview
 * frame to it. SDK callbacks (detectReady, detectLivess, detectFaceInfo, onActionNotStandard)
 * become messages on MainHandler, which advances currentStep through execLiveList, runs a
 * per-motion countdown with TimerRunnable and, once currentStep reaches totalStep, fetches and
 * verifies the best face. Results leave through setResult and the finishCheck hook, failures go
 * through onMotionError after resources are released, and retry rebuilds the whole state on the
 * main thread.
 */
package com.icbc.bas.face.acitivity;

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
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;
import cn.cloudwalk.callback.PermissionCallback;
import cn.cloudwalk.libface.camera.Delegate;
import cn.cloudwalk.libface.define.Builder;
import cn.cloudwalk.utils.DeviceUtils;
import cn.cloudwalk.utils.DisplayUtil;
import cn.cloudwalk.utils.FileUtil;
import cn.cloudwalk.utils.LogUtils;
import cn.cloudwalk.utils.SystemUtil;

import com.icbc.bas.face.R;
import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.defines.LiveCheckError;
import com.icbc.bas.face.utils.BASFaceHelper;
import com.icbc.bas.face.utils.I18NUtils;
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the SDK callbacks and the preview-frame and camera-error delegates itself, so once
 * initCallBack has registered it, the SDK and BASPreviewView call straight into this Activity.
 */
public class AliveBaseActivity extends Activity implements LivessCallBack, FaceInfoCallback, BASPreviewView.CWPreviewCallback, Delegate {
    private final String TAG = LogUtils.makeLogTag("AliveBaseActivity");

    /**
     * 默认动作的顺序: 眨眼, 张嘴, 左转, 右转, 点头, 摇头.
     */
    protected static final int[] DEFAULT_MOTION_SEQUENCES = new int[]{0, 1, 2, 3, 4, 5};

    /**
     * 默认权重: 权重为 1 表示动作可用.
     */
    protected static final int[] DEFAULT_MOTION_WEIGHT = new int[]{1, 1, 1, 1, 1, 1};

    /**
     * 默认动作数量.
     */
    public static final int DEFAULT_MOTION_COUNT = 4;

    /**
     * 默认的每个动作超时.
     */
    public static final int DEFAULT_MOTION_TIMEOUT = 10;
    /**
     * Checked by detectLivess to drop motion results; onResume and resetLive both clear it back to
     * false.
     */
    boolean isSetResult = false;
    /**
     * 默认的视频录制时长.
     */
    protected static final int DEFAULT_RECORDING_DURATION = 10;
    /**
     * 默认是否启用视频录制
     */
    protected static final boolean DEFAULT_RECORDING_SWITCH = true;
    /**
     * 动作对应的中文名称.
     */
    protected static final String[] MOTION_NAME = {"眨眼", "张嘴", "左转", "右转", "点头", "摇头"};
    /**
     * 人脸动作对齐超时时间.
     */
    public static final int DEFAULT_ALIGN_TIMEOUT = 30;
    /**
     * 调试模式
     */
    protected final boolean mDebugMode = false;
    /**
     * BAS 版本号.
     */
    protected static final String VERSION_2 = "6.0.0.7-bas20200819";
    /**
     * 上次准备信息提示时间
     **/
    long mLastPrepareInfoTime = 0;
    /**
     * 请求的权限
     */
    private final String PERMISSIONS[] = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.VIBRATE
    };
    /*活体检测 SDK*/
    public CloudwalkSDK cloudwalkSDK;
    /**
     * Return code of cwStart: 0 means the SDK started. startDetectThread configures detection only
     * for 0 and reports any other value through onMotionError.
     */
    public int initRet;

    /**
     * 是否释放资源.
     */
    protected boolean mIsRelease;
    /**
     * 是否首次播放动作提示
     **/
    private static boolean isFirst = true;
    /**
     * 当前步骤
     */
    protected int currentStep;
    /**
     * 当前动作
     */
    private int currentLivessType;
    /**
     * Step count at which the sequence is complete; doNextStep and NEXT_STEP compare it with
     * currentStep. With N motions, the ready step plus N successes leave currentStep at N + 1.
     */
    protected int totalStep;
    /*是否活体通过*/
    boolean isLivePass;
    /**
     * 是否是MI Mix1,MI Mix2
     */
    protected boolean mIsMiMix1or2 = false;
    /**
     * 当前暂停检测
     */
    protected boolean mIsStopDetect = false;
    /**
     * Written by detectFaceInfo, which hands its UI work to runOnUiThread, and read by
     * detectReady, setSoundEnable and the main-thread handler; volatile makes each write visible
     * to the other threads.
     */
    volatile boolean isStartDetectFace;
    /**
     * 是否有权限
     */
    protected boolean mIsHasPermission = false;
    /**
     * 是否停止
     */
    boolean isStop;
    /**
     * 标题栏标题.
     */
    protected TextView mTitle;
    /**
     * 标题栏左侧按钮.
     */
    protected ImageView mLeftBtn;
    /**
     * 机器方向.
     **/
    protected int orientation;
    /**
     * Vibrator.
     */
    protected Vibrator mVibrator;

    /**
     * 活体检测的动作序列.
     */
    public List<Integer> execLiveList;
    /**
     * 动作权重: 权重为 0 表示禁用该动作. 默认为: {1, 1, 1, 1, 1, 1}.
     */
    protected int[] mMotionWeight;
    /**
     * 动作数量.
     */
    protected int mMotionCount;
    /**
     * 动作序列.
     */
    private int[] mMotionSequences;
    /**
     * 每个动作超时.
     */
    protected int mMotionTimeOut;
    /**
     * 是否开启录制功能.
     */
    protected boolean mIsRecoding;
    /**
     * 声音是否播放.
     */
    protected boolean mIsSoundEnable;
    /**
     * 录制视频时长.
     */
    protected int mRecordingDuration;

    /**
     * 视频存储路径..
     */
    protected String mRecordingDirectorPath;
    /**
     * 视频存储文件名.
     */
    protected String mRecordingFilePath;
    /**
     * 截图图片保存路径.
     */
    protected String mImagePath;

    /**
     * 视频首帧照片路径.
     */
    protected String mAlignImagePath;

    /**
     * 首帧照片数据
     */
    private byte[] mAlignImageData;


    /**
     * 交易码.
     */
    protected String mTranCode;


    /**
     * Activity 结果.
     */
    protected Intent mResultIntent;

    /**
     * 启动参数.
     */
    private Intent mStartupIntent;

    /**
     * 默认启动齐活动作识别
     */
    protected boolean mAlignCountDownEnable = true;

    /**
     * 当前识别动作.
     */
    protected int mCurrentMotion = -1;
    /**
     * 屏幕宽.
     */
    protected int mScreenWidth = 0;
    /**
     * 屏幕高.
     */
    protected int mScreenHeight = 0;

    /**
     * 预览界面宽度.
     */
    protected int mPreviewWidth = 0;

    /**
     * 预览界面高度.
     */
    protected int mPreviewHeight = 0;

    /**
     * Title bar inflated in onCreate; it stays the first child of mContainer, above whatever
     * setContentView adds.
     */
    protected View mActionLayout;
    /**
     * Created once in onCreate and reused by every retry; releaseResource and resetLive empty its
     * queue but keep the instance.
     */
    private MainHandler mMainHandler;

    /**
     * 屏幕旋转方向.
     */
    protected int mOrientation = 0;

    /**
     * 摄像头方向.
     */
    protected int mCameraFacing = -1;
    /**
     * Display rotation last seen; the orientation listener compares against it so that it acts on
     * a real rotation and not on each sensor tick.
     */
    protected int mCurrentRotation;
    /**
     * Created only for the sensor-portrait devices chosen in checkIfMiMix; finish and onDestroy
     * disable it.
     */
    private OrientationEventListener mOrientationListener;
    /**
     * Request code shared by every settings screen opened from the permission dialog, so
     * onActivityResult can recheck permissions on return.
     */
    private final static int OPEN_PERMISSIONS_MANUALLY = 1011;

    /**
     * 磁盘路径.
     */
    protected String mRootPath;
    /**
     * 依赖文件目录.
     */
    protected String mLibFilesDirPath;
    /**
     * 动作校验成功标记
     */
    protected int mSuccess = 0;

    /**
     * Found in initializeView from the subclass layout, so it stays null until permissions are
     * granted and initialize has run.
     */
    protected BASPreviewView mCwDetectPreview;

    /**
     * Result listener for this tranCode; reset to null on each run and fetched again from
     * BASFaceHelper if no one set it.
     */
    protected ILiveCheckCallback mLiveCheckCallback;
    /**
     * Stored by privateCheckPermissions and invoked either directly or from
     * onRequestPermissionsResult once every permission is granted.
     */
    protected PermissionCallback mPermissionCallback;

    /**
     * Language code from the launch Intent; passed to I18NUtils and to each MediaController
     * notice.
     */
    protected int mLiveLanguage;
    /**
     * Routes title-bar clicks to onLeftClick or onClickTitle by view id, then reports the click to
     * the analytics helper.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.actionbar_left_btn) {
                onLeftClick(v);
            } else if (id == R.id.actionbar_title) {
                onClickTitle(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public static final String getVersion() {
        return VERSION_2;
    }

    /**
     * Hook called on the UI thread at most once per second from detectFaceInfo: NORMAL/NORMAL when
     * a face is present, MISSED/UNKNOWN when none is. It is empty here.
     */
    protected void onMotionAlign(FaceInfo.FaceState faceState, FaceInfo.FaceDistance faceDistance) {
    }
    /**
     * 用于放置布局
     */
    private LinearLayout mContainer;

    /**
     * The launch Intent is read before super.onCreate so that, when isRecording is false,
     * FLAG_SECURE can block screenshots and screen capture of the window. privateInit runs only
     * after the title bar, container, handler and sound runnable exist; if it fails, preSet is
     * skipped and onMotionError has already finished the Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupStartupIntent();
        // 是否开启录屏功能.
        mIsRecoding = mStartupIntent.getBooleanExtra("isRecording", true);
        super.onCreate(savedInstanceState);

        // 未开启视频录制时禁止截屏.
        if(!mIsRecoding){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        Log.i("BASFace Version: %s.", VERSION_2);
        mContainer = new LinearLayout(this);
        // 重置跟布局.
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // 添加标题栏.
        mActionLayout = getLayoutInflater().inflate(R.layout.cloudwalk_actionbar_layout, null);
        mTitle = mActionLayout.findViewById(R.id.actionbar_title);
        mLeftBtn = mActionLayout.findViewById(R.id.actionbar_left_btn);
        mTitle.setOnClickListener(listener);
        mLeftBtn.setOnClickListener(listener);
        mContainer.addView(mActionLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 45.0F)));
        // Handler and sound runnable belong to this instance and survive retry, which only resets
        // their state.
        mMainHandler = new MainHandler(this);
        mDetectSoundRunnable = new DetectSoundRunnable(this);
        if (privateInit()) {
            preSet();
        }
    }

    /**
     * Order matters. Old run state is cleared first, and initWorkspacePath sets mLibFilesDirPath
     * before initParameters builds the image and video paths under it. setRootLayout installs the
     * subclass layout before checkPermissions can reach initializeView, which looks up the
     * preview. setupCallback needs the mTranCode read by initParameters.
     */
    private void preSet() {
        // 私有变量重置.
        privateResetVariables();
        // 最大化亮度处理.
        setMaxBrightness();
        // 保持屏幕常亮.
        setFullScreen();
        // 初始化工作目录.
        initWorkspacePath();
        // 初始化启动参数.
        initParameters();
        // 设置根布局;
        setRootLayout();
        // 校验回调函数.
        setupCallback();
        // 计算预览尺寸.
        calculatePreviewSize();
        // 检测权限.
        checkPermissions();
    }

    /**
     * 获取启动参数
     */
    private void setupStartupIntent() {
        mStartupIntent = getIntent();
    }

    /**
     * 重试活体检测
     */
    protected void retry() {
        // Rebuilds the whole session on the main thread, posting itself with runOnUiThread when
        // called from another thread. resetLive follows preSet so the step counter, handler queue
        // and best-face data start clean and the camera restarts.
        LogUtils.LOGI(TAG, "Retry liveness detect.");
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            boolean init = privateInit();
            if (init) {
                preSet();
                resetLive();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    boolean init = privateInit();
                    if (init) {
                        preSet();
                        resetLive();
                    }
                }
            });
        }

    }

    /**
     * 私有重置方法.
     */
    private void privateResetVariables() {
        // Returns every run-specific field to its unset value so nothing from an earlier attempt
        // survives retry. mIsRecoding is re-read later by initParameters, and the null
        // mLiveCheckCallback lets setupCallback fetch it again for the new tranCode.
        mMotionWeight = null;
        mMotionCount = 0;
        mMotionSequences = null;
        mMotionTimeOut = 0;
        mIsRecoding = false;
        mRecordingDuration = 0;

        mRecordingDirectorPath = null;
        mImagePath = null;
        mAlignImagePath = null;
        mAlignImageData=null;
        mRecordingFilePath = null;
        mTranCode = null;
        mResultIntent = null;

        mCurrentMotion = -1;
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
        // 重置子类方法.
        resetVariables();
    }

    /**
     * 初始化方法返回是否初始化成功.
     */
    private boolean privateInit() {
        // 初始化异常错误码.
        LiveCheckError.init(this);

        // Returns false after reporting through onMotionError when the launch Intent is missing or
        // the CPU is unsupported, and callers then skip preSet. The rotation code is read before
        // checkIfMiMix because that method depends on mOrientation.
        if (mStartupIntent == null) {
            LogUtils.LOGI(TAG, "启动Intent为null，可能为系统异常.");
            onMotionError(LiveCheckError.ERROR_STARTUP);
            return false;
        }
        // 屏幕方向.
        setupScreenRotation();
        // 检测是否是 mix1/mix2.
        checkIfMiMix();
        // 检测CPU版本
        if (!DeviceUtils.isCPULibSupport()) {
            onMotionError(LiveCheckError.ERROR_CPU_NOT_SUPPORT);
            return false;
        }
        // 摄像头方向.
        setupCameraFacing();
        return true;
    }


    /**
     *
     * 设置屏幕的旋转方向.
     **/
    protected void setupScreenRotation() {
        // mOrientation is the caller's code 0 to 3, defaulting to 0, which checkIfMiMix maps to a
        // requested screen orientation.
        if (mStartupIntent != null) {
            mOrientation = mStartupIntent.getIntExtra("orientation", 0);
        }
    }

    /**
     * 设置摄像头方向.
     **/
    protected void setupCameraFacing() {

        // Defaults to the front camera. For the two model strings checked below, the back camera
        // is used whatever the caller asked for.
        if (mStartupIntent != null) {
            mCameraFacing = mStartupIntent.getIntExtra("cameraFacing", Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        // 手机型号
        String phone = SystemUtil.getSystemModel();
        LogUtils.LOGE(TAG, "phone = " + phone);
        if ("ATH-AL00".equals(phone) || "ATH-TL00H".equals(phone)) {
            mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        LogUtils.LOGI("本次检测, 使用<%s>摄像头.", mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "前置" : "后置");
    }

    /**
     * 检测当前设备是否是MI Mix1,MI Mix2
     */
    protected void checkIfMiMix() {
        // For a model name containing "mix" in any case but no "3", and only with orientation code
        // 0, the screen follows the sensor between portrait and reverse portrait and a listener
        // restarts detection when it flips. Other devices get a fixed orientation: code 1 gives
        // landscape, 2 reverse portrait, 3 reverse landscape, and 0 or any unknown code gives
        // portrait.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        final String deviceModel = android.os.Build.MODEL;

        if (deviceModel != null && deviceModel.toLowerCase().contains("mix")
                && !deviceModel.contains("3") && mOrientation == 0) {
            // mi mix 特殊处理, 使用传感器竖屏.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setUpOrientationListener();
            mIsMiMix1or2 = true;
            LogUtils.LOGI(TAG, "Device: MI Mix or MI Mix 2.");
        } else {
            switch (mOrientation) {
                case 1:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case 2:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case 3:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            setRequestedOrientation(orientation);
            LogUtils.LOGI("屏幕方向: %d.", orientation * 90 + "");
        }
        // Recorded after the orientation request so later comparisons start from the display's
        // rotation at this point.
        mCurrentRotation = getScreenRotation();
    }

    /**
     * Returns one of the Surface.ROTATION_* values of the default display.
     */
    protected int getScreenRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * The listener fires on every sensor change, so it acts only when the display rotation differs
     * from mCurrentRotation. It then stops the preview, releases the SDK and, unless onPause or
     * stopDetect has stopped detection, restarts the check through retry. Listening is enabled
     * only when the device can report orientation.
     */
    private void setUpOrientationListener() {
        mOrientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (mCurrentRotation != getScreenRotation()) {
                    mCurrentRotation = getScreenRotation();
                    LogUtils.LOGI(TAG, "Orientation changed.");
                    hidePreview();
                    doRealease();
                    /**重新检测*/
                    if (!mIsStopDetect) {
                        retry();
                    }
                }
            }
        };
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }


    /**
     * 最大化亮度.
     */
    protected void setMaxBrightness() {
        // Sets only this window's brightness to full (1.0); the system brightness setting is not
        // touched.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = 1.0f;
        window.setAttributes(params);
    }

    /**
     * 保持屏幕常亮.
     */
    protected void setFullScreen() {
        // Only FLAG_KEEP_SCREEN_ON is added; the system bars are left as they are.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Looks up the callback registered for mTranCode in BASFaceHelper only if none was set
     * already; initCallBack repeats the same lookup later.
     */
    private void setupCallback() {
        if (mLiveCheckCallback == null) {
            setLiveCheckCallback(BASFaceHelper.getInstance().getCallback(mTranCode));
        }
    }

    public void setLiveCheckCallback(ILiveCheckCallback callback) {
        mLiveCheckCallback = callback;
    }

    /**
     * 初始化工作目录.
     */
    protected boolean initWorkspacePath() {
        // 工程内部工作路径.
        mRootPath = getWorkingRootPath();
        // Creates <root>/bas-face under the per-run working root. The method returns true even
        // when the root is null, and in that case mLibFilesDirPath stays null.
        if (mRootPath != null) {
            mLibFilesDirPath = String.format("%s/%s", mRootPath, "bas-face");
            File file = new File(mLibFilesDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return true;
    }

    /**
     * 初始化启动参数.
     *
     * @item 参数                                 描述
     * motionCount                参数为可识别的动作数量，可选值为1-6，默认值为4。
     * motionWeight               参数为动作权重设置，权重为0时表示禁用该动作。
     * motionTimeout              参数为每个动作待机时长，单位为秒, 默认为10s。
     * isRecording                参数为是否开启视频录制功能，默认开启。
     * recordDuration             参数为视频录制时长，单位为秒，默认为10s。
     * language                   语言.
     * soundEnable                动作声音是否启用.
     * alignCountDownEnable       齐活动作识别.
     * tranCode                   交易码.
     */
    protected void initParameters() {
        // Every parameter comes from the launch Intent; when it is null nothing here is set.
        if (mStartupIntent != null) {
            // 动作数量.
            mMotionCount = mStartupIntent.getIntExtra("motionCount", DEFAULT_MOTION_COUNT);
            mMotionWeight = mStartupIntent.getIntArrayExtra("motionWeight");
            if (mMotionWeight != null && mMotionWeight.length > 0) {
                int count = 0;
                for (int i : mMotionWeight) {
                    if (i > 0) {
                        count++;
                    }
                }
                // If fewer motions have a positive weight than motionCount asks for, both fall
                // back to defaults. Example: weights {1,0,0,1,1,0} with motionCount 4 give only 3
                // usable motions, so the count becomes 4 and the weights a fresh all-zero int[4].
                // setMotionSequences1 then treats that array as the first four motions, all
                // enabled.
                if (mMotionCount > count) {
                    mMotionCount = DEFAULT_MOTION_COUNT;
                    mMotionWeight = new int[DEFAULT_MOTION_COUNT];

                }
            } else {
                mMotionWeight = null; // 未设置权重时按默认权重取 motionCount 个动作
            }
            // A count outside 1 to 6 also falls back to 4 with all-zero weights, e.g. motionCount
            // 0 or 7.
            if (mMotionCount < 1 || mMotionCount > 6) {
                mMotionCount = DEFAULT_MOTION_COUNT;
                mMotionWeight = new int[DEFAULT_MOTION_COUNT];
            }

            // 权重为 0 表示禁用该动作.
            setMotionSequences1();
            // 每个动作超时.
            mMotionTimeOut = mStartupIntent.getIntExtra("motionTimeout", DEFAULT_MOTION_TIMEOUT);
            // 图片保存路径.
            long millis = System.currentTimeMillis();
            // Gives <lib dir>/result/face_<current millis>.jpg. The align path differs only by the
            // align_ prefix, so both sit in one result directory, and each createParentFile call
            // empties that directory.
            mImagePath = String.format("%s/result/face_%s.jpg", mLibFilesDirPath, millis);
            createParentFile(mImagePath);
            mAlignImagePath = mImagePath.replace("face_", "align_");
            createParentFile(mAlignImagePath);

            // 视频录制.
            mIsRecoding = mStartupIntent.getBooleanExtra("isRecording", DEFAULT_RECORDING_SWITCH);
            // 语言.
            mLiveLanguage = mStartupIntent.getIntExtra("language", 0);
            // 国际化.
            I18NUtils.changeLanguage(mLiveLanguage, this);

            if (mIsRecoding) {
                mRecordingDirectorPath = String.format("%s/result/", mLibFilesDirPath);
                // The video is always named alive.mp4 in the same result directory that
                // createParentFile emptied above.
                mRecordingFilePath = String.format("%salive%s", mRecordingDirectorPath, ".mp4");
                // 录制时长在设置值之上额外加 30 秒.
                mRecordingDuration = mStartupIntent.getIntExtra("recordDuration",
                        DEFAULT_RECORDING_DURATION);
                // With no recordDuration extra this gives 10 + 30 = 40 seconds.
                mRecordingDuration += 30;
            }

            // 动作声音是否启用.
            mIsSoundEnable = mStartupIntent.getBooleanExtra("soundEnable", true);

            // 齐活动作识别.
            mAlignCountDownEnable = mStartupIntent.getBooleanExtra("alignCountDownEnable", true);

            // 交易码.
            mTranCode = mStartupIntent.getStringExtra("tranCode");
        }
    }

    /**
     * 设置动作序列.
     */
    protected void setMotionSequences1() {
        // 人脸动作序列
        execLiveList = new CopyOnWriteArrayList<>();
        // isAllDisable ends true only when every supplied weight is 0, because the loop breaks on
        // the first non-zero one. In that case all listed motions are re-enabled with weight 1, so
        // an all-zero array still yields candidates.
        boolean isAllDisable = false;
        if (mMotionWeight != null) {
            for (int i : mMotionWeight) {
                if (i != 0) {
                    isAllDisable = false;
                    break;
                }
                isAllDisable = true;
            }
        } else {
            int length;
            // Without caller weights, the candidates are the first max(motionCount, 4) motions of
            // the default table, each with weight 1: motionCount 2 uses motions 0 to 3,
            // motionCount 6 uses all six.
            if (mMotionCount > DEFAULT_MOTION_COUNT) {
                length = mMotionCount;
            } else {
                length = DEFAULT_MOTION_COUNT;
            }
            mMotionWeight = new int[length];

            System.arraycopy(DEFAULT_MOTION_WEIGHT, 0, mMotionWeight, 0,
                    mMotionWeight.length);

            isAllDisable = false;
        }

        if (isAllDisable) {
            Arrays.fill(mMotionWeight, 1);
        }

        // Candidates are (motion code, weight) pairs for each non-zero weight; the weight index
        // serves as the motion code because DEFAULT_MOTION_SEQUENCES lists 0 to 5 in order.
        ArrayList<Pair<Integer, Integer>> list = new ArrayList<>();
        for (int i = 0, j = mMotionWeight.length; i < j; i++) {
            int weight = mMotionWeight[i];
            if (weight != 0) {
                list.add(new Pair<>(DEFAULT_MOTION_SEQUENCES[i], weight));
            }
        }
        // 按权重随机抽取动作, 抽中的动作不再参与下一轮
        mMotionSequences = new int[mMotionCount];
        for (int i = 0; i < mMotionCount; i++) {
            // Each round draws one pair through WeightRandom and then removes it, so no motion is
            // chosen twice. The drawn pair is found again by rebuilding it from the code and
            // mMotionWeight[action]; this matches because Pair equality compares both values and
            // the code equals its index.
            int action = new WeightRandom<Integer, Integer>(list).random();
            int index = list.indexOf(new Pair<Integer, Integer>(action, mMotionWeight[action]));

            mMotionSequences[i] = list.get(index).first;
            list.remove(index);
        }

        // The names only feed the log. execLiveList receives each code translated by
        // TransferUtils.transferActionCode, which is what NEXT_STEP later hands to
        // startLivessDetect. Trimming the last two characters removes the trailing ", " and relies
        // on at least one motion, which the 1 to 6 check guarantees.
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i : mMotionSequences) {

            execLiveList.add(TransferUtils.transferActionCode(i));

            builder.append(String.format("%s, ", MOTION_NAME[i]));
        }
        builder.delete(builder.length() - 2, builder.length());
        builder.append("]");
        LogUtils.LOGI(TAG, "动作序列=" + builder.toString());
    }

    /**
     * Older selector. Unlike setMotionSequences1, it pads the weights to six, clamps mMotionCount
     * to the number of positive weights and draws from cumulative ranges itself.
     */
    @Deprecated
    protected void setMotionSequences() {
        // 人脸动作序列
        execLiveList = new CopyOnWriteArrayList<>();
        // With a count of 0 the list stays empty and mMotionSequences keeps its previous value.
        if (mMotionCount == 0) {
            return;
        }
        int defaultCount = DEFAULT_MOTION_COUNT;
        if (mMotionWeight == null) {
            mMotionWeight = DEFAULT_MOTION_WEIGHT;
        } else {
            int[] wieghts = {0, 0, 0, 0, 0, 0};
            int length = mMotionWeight.length;
            defaultCount = 0;
            for (int i = 0; i < 6; i++) {
                if (i < length) {
                    wieghts[i] = mMotionWeight[i];
                    if (wieghts[i] > 0) {
                        defaultCount++;
                    }
                }
            }
            mMotionWeight = wieghts;
        }
        if (mMotionCount < 1 || mMotionCount > defaultCount) {
            mMotionCount = defaultCount;
        }

        ArrayList<Integer> available = new ArrayList<>();
        ArrayList<Integer> weights = new ArrayList<>();
        for (int i = 0, j = mMotionWeight.length; i < j; i++) {
            if (mMotionWeight[i] > 0) {
                available.add(DEFAULT_MOTION_SEQUENCES[i]);
                weights.add(mMotionWeight[i]);
            }
        }
        // 动作数量只有<=6个
        mMotionSequences = new int[mMotionCount];
        for (int i = 0; i < mMotionCount; i++) {
            int total = 0;
            for (int w : weights) {
                total += w;
            }
            // sum is a whole number from 0 to total, and ranges are checked in order with both
            // ends inclusive. For weights {1, 2} (total 3), values 0 and 1 pick the first motion
            // and 2 and 3 the second. The chosen motion and its weight are removed before the next
            // round.
            int sum = (int) (Math.random() * (total + 1));
            if (sum <= total) {
                total = sum;
            }
            int lastTotal = 0;
            for (int j = 0; j < weights.size(); j++) {
                int nextWeight = lastTotal + weights.get(j);
                if (total >= lastTotal && total <= nextWeight) {
                    mMotionSequences[i] = available.get(j);
                    available.remove(j);
                    weights.remove(j);
                    break;
                }
                lastTotal = nextWeight;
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
     * Only the sensor-portrait case from checkIfMiMix can show the rotate hint, and only while the
     * display is at ROTATION_180.
     */
    private void privateShowRotateView() {
        // 方向.
        int rotation = getScreenRotation();
        if (mIsMiMix1or2) {
            if (rotation == Surface.ROTATION_180) {
                showRotateView();
            }
        }
    }


    /**
     * Once every permission is granted, the SDK and views are initialised and detection is
     * configured. A denial only logs here; the request result and the settings dialog handle it.
     * The same callback runs again after the user returns from settings.
     */
    protected void checkPermissions() {
        privateCheckPermissions(new PermissionCallback() {
            @Override
            public void onCall(boolean hasPermission) {
                mIsHasPermission = hasPermission;
                if (hasPermission) {
                    LogUtils.LOGI(TAG, getString(R.string.bas_msg_has_permission));
                    // 人脸检测.
                    initialize();
                    startDetectThread();
                } else {
                    LogUtils.LOGI(TAG, "checkPermissionscheckPermissions");
                }
            }
        });

    }

    /**
     * If a step had started and a face had been seen (mSuccess 1), returning to the foreground
     * ends the check with ERROR_INTERRUPTED. mSuccess becomes 2 first so it is reported once.
     * After that, with permission held, resetLive restarts from step 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentStep > 0) {
            if (mSuccess == 1) {
                mSuccess = 2;
                onMotionError(LiveCheckError.ERROR_INTERRUPTED);
            }
        }
        isStop = false;
        isSetResult = false;
        if (mIsHasPermission) {
            resetLive();
        }
    }

    /**
     * Detection is stopped only once a step has begun. stopDetect also sets mIsStopDetect, which
     * keeps the orientation listener from restarting the check.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.LOGI(TAG, "base onPause.");
        if (currentStep > 0) {
            stopDetect();
        }
    }

    /**
     * Runs only after permissions are granted. initializeView needs the layout from setRootLayout,
     * and initCallBack comes after initLiveDetect so an SDK instance exists to register with.
     */
    private void initialize() {
        // 检测回调设置初始化.
        initLiveDetect();
        // 初始化View.
        initializeView();
        // 旋转提示.
        privateShowRotateView();
        // 初始化动作识别.
        initializeTimer();
        // 初始化回调函数.
        initCallBack();

    }

    /**
     * A non-zero cwStart result is mapped by transferSDKInitErrorCode and ends the check through
     * onMotionError.
     */
    private boolean initLiveDetect() {
        cloudwalkSDK = CloudwalkSDK.getInstance();
        initRet = cloudwalkSDK.cwStart(this);
        LogUtils.LOGI(TAG,"initRet = "+initRet);
        if (initRet == 0) {
            LogUtils.LOGI("sdk init", "initRet = " + initRet);
        } else {
            onMotionError(TransferUtils.transferSDKInitErrorCode(initRet));
            return false;
        }
        return true;
    }

    /**
     * initialize view.
     */
    protected void initializeView() {
        // The subclass layout must contain bas_live_camera_preview. The preview is given the
        // current configuration orientation and the chosen front or back camera id.
        mCwDetectPreview = findViewById(R.id.bas_live_camera_preview);
        mCwDetectPreview.setVisibility(View.VISIBLE);
        orientation = getResources().getConfiguration().orientation;
        mCwDetectPreview.setScreenOrientation(orientation);
        mCwDetectPreview.setCaremaId(mCameraFacing);
    }

    /**
     * Clears any best face from an earlier run, switches the SDK to live detection, resets the
     * liveness target, sets stage 1 and turns frame pushing on. It is called from the permission
     * callback and again from resetLive.
     */
    private void startDetectThread() {

        if (initRet == 0 && cloudwalkSDK != null) {
            cloudwalkSDK.cwClearBestFace();
            cloudwalkSDK.setWorkType(CloudwalkSDK.DetectType.LIVE_DETECT);
            cloudwalkSDK.cwResetLivenessTarget();
            cloudwalkSDK.setStageflag(1);
            cloudwalkSDK.setPushFrame(true);
        } else {
            onMotionError(TransferUtils.transferSDKInitErrorCode(initRet));
        }
    }



    private void hidePreview() {
        if (mCwDetectPreview != null) {
            mCwDetectPreview.stopCameraPreview();
        }
    }


    /**
     * Used by onPause and changeCameraFacing. It flags detection as stopped, stops the preview and
     * releases the SDK, leaving mIsRelease true so finish and onDestroy skip a second release.
     */
    protected void stopDetect() {
        mIsStopDetect = true;
        hidePreview();
        doRealease();

    }

    /**
     * Hook called from preSet before permissions are checked; empty here.
     */
    protected void calculatePreviewSize() {
    }

    /**
     * Hook in which a subclass calls setContentView with a layout holding bas_live_camera_preview.
     * preSet calls it before checkPermissions so initializeView can find that view.
     */
    protected void setRootLayout() {
    }

    /**
     * 动作完成回调.
     */
    protected void onMotionCompleted(byte[] data, String recordPath) {
        vibrate(50);
    }

    /**
     * Throttled by lastTime to one update per ONE_SECONDS. With a face it sets mSuccess to 1, sets
     * isStartDetectFace and reports NORMAL; with none it clears isStartDetectFace and reports
     * MISSED. For example, calls 0.4 s and 0.9 s after the last report are ignored, and one at 1.1
     * s is reported.
     */
    @Override
    public void detectFaceInfo(FaceInfo[] faceInfos, int faceCount) {
        long time = System.currentTimeMillis();
        if (faceCount > 0) {
            LogUtils.LOGI(TAG, "faceInfo = " + faceInfos[0].toString());
            mSuccess = 1;
            if ((time - lastTime > ONE_SECONDS)) {
                onMotionState(FaceInfo.FaceState.NORMAL, null, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMotionAlign(FaceInfo.FaceState.NORMAL,
                                FaceInfo.FaceDistance.NORMAL);
                    }
                });
                lastTime = time;
                isStartDetectFace = true;

            }
        } else {

            if (time - lastTime > ONE_SECONDS) {
                onMotionState(FaceInfo.FaceState.MISSED, null, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMotionAlign(FaceInfo.FaceState.MISSED,
                                FaceInfo.FaceDistance.UNKNOWN);
                    }
                });
                lastTime = time;
                isStartDetectFace = false;

            }
        }
    }

    @Override
    public void detectFinished() {

    }

    /**
     * Has no side effects; true only for the six listed codes.
     */
    public boolean isDetectAttack(int code) {
        return (code == 700) || (code == 701) || (code == 702) || (code == 703) || (code == 704) || (code == 75003901);
    }

    /**
     * Ignored before the first step and after the check has passed. Otherwise liveness stops and
     * the raw SDK code is posted as SET_RESULT, where the handler maps it with transferErrorCode
     * and ends the check on the main thread.
     */
    @Override
    public void onActionNotStandard(int code) {
        if (currentStep == 0 || isLivePass) {
            return;
        }
        if (cloudwalkSDK != null)
            cloudwalkSDK.cwStopLivess();
        mMainHandler.obtainMessage(SET_RESULT, code).sendToTarget();
    }

    /**
     * Preparation hints are throttled to one per second and passed to the main thread as
     * READYINFO. mLastPrepareInfoTime is updated before posting.
     */
    @Override
    public void detectInfo(int info) {
        long currentTimeMillis = System.currentTimeMillis();
        /**状态显示界面*/
        if (currentTimeMillis - mLastPrepareInfoTime > ONE_SECONDS) {
            mLastPrepareInfoTime = currentTimeMillis;

            mMainHandler.obtainMessage(READYINFO, info).sendToTarget();
        }
    }

    /**
     * The SDK's ready signal moves currentStep from 0 to 1 under the class-wide lock, which all
     * instances share, and stops liveness. If a face is already tracked the first motion is
     * scheduled; otherwise DETECT_READY polls every 400 ms until one is.
     */
    @Override
    public void detectReady() {
        synchronized (AliveBaseActivity.class) {
            currentStep++;
        }
        cloudwalkSDK.cwStopLivess();
        if (isStartDetectFace) {
            /*开始下一步*/
            doNextStep();
        } else {
            mMainHandler.sendEmptyMessageDelayed(DETECT_READY, 400);
        }
    }

    /**
     * Every result first stops the SDK and the countdown. After onStop, or once isSetResult is
     * true, nothing else happens. States 600 to 605 count as a completed motion and advance
     * currentStep; any other state ends here.
     */
    @Override
    public void detectLivess(int state, byte[] previewData) {
        cloudwalkSDK.cwStopLivess();
        stopTimerRunnable();
        if (isSetResult || isStop) {
            return;
        }
        switch (state) {
            // 动作识别成功
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 605:
                synchronized (AliveBaseActivity.class) {
                    currentStep++;
                }
                doNextStep();
                break;
            default:
                break;
        }
    }

    /**
     * Applies the switch at once. While a face is tracked it replays the current motion's notice
     * or stops audio; before that it replays or stops the alignment notice. The delayed motion
     * start is posted only while the static isFirst is still true.
     */
    public void setSoundEnable(boolean mIsSoundEnable) {
        this.mIsSoundEnable = mIsSoundEnable;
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

    /**
     * Detaches this Activity from preview frames, drops every pending handler message and
     * runnable, then destroys the SDK. A new check needs initLiveDetect again, which retry reaches
     * through checkPermissions.
     */
    protected void releaseResource() {
        if (mCwDetectPreview != null) {
            mCwDetectPreview.setCWPreviewCallback(null);
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        if (cloudwalkSDK != null) {
            cloudwalkSDK.cwDestory();
        }
    }

    /**
     * 生成错误的 Intent.
     *
     * @param errorCode 错误码.
     * @return 返回错误的 Intent.
     */
    private Intent createErrorIntent(int errorCode) {
        // RESULT_OK is used for failures too. The outcome is carried in the extras:
        // bas_result_success set to false, the error code, and a message from LiveCheckError. The
        // Intent is also kept in mResultIntent.
        mResultIntent = new Intent();
        mResultIntent.putExtra("bas_result_success", false);
        mResultIntent.putExtra("bas_result_error_code", errorCode);
        mResultIntent.putExtra("bas_result_error_message",
                LiveCheckError.getErrorMessage(errorCode));
        setResult(Activity.RESULT_OK, mResultIntent);
        return mResultIntent;
    }

    /**
     * 生成成功的Intent.
     **/
    private Intent createSuccessIntent(byte[] imageData, String videoPath, String alignImage) {
        // Carries the video path and the align image path, without any of the bas_result_* extras.
        mResultIntent = new Intent();
        mResultIntent.putExtra("result_video_data", videoPath);
        mResultIntent.putExtra("result_image_path", alignImage);
        setResult(Activity.RESULT_OK, mResultIntent);
        return mResultIntent;
    }

    /**
     * 释放.
     */
    private void doReleaseWithError(int errorCode) {
        // Releases before setting the error result. mIsRelease stays false here, so finish and
        // onDestroy still call doRealease.
        this.releaseResource();
        createErrorIntent(errorCode);

    }

    /**
     * Sets mIsRelease so finish and onDestroy skip another release.
     */
    private void doRealease() {
        this.releaseResource();
        mIsRelease = true;
    }

    /**
     * 执行动作错误回调.
     *
     * @param errorCode {@link LiveCheckError}错误码.
     */
    protected void onMotionError(int errorCode) {
        // Every failure path ends here, with resources released and the error result set first. An
        // unsupported CPU, or a startup error while mStartupIntent is null, calls finish directly;
        // both come from privateInit before preSet has run. Every other error goes through
        // finishCheck(false) so the subclass can react.
        LogUtils.LOGI(TAG, "onMotionError: %s." + LiveCheckError.getErrorDesc(errorCode));
        doReleaseWithError(errorCode);
        LogUtils.LOGI(TAG, "onMotionError => finishCheck.");

        if (LiveCheckError.ERROR_CPU_NOT_SUPPORT != errorCode && (LiveCheckError.ERROR_STARTUP != errorCode || mStartupIntent != null)) {
            this.finishCheck(false);
        } else {
            finish();
        }
    }

    protected void onMotionAlignError(int errorCode) {
        LogUtils.LOGI(TAG, " bas onMotionAlignError ..." + errorCode);

    }

    /**
     * 活体检测回调函数.
     *
     * @param isSuccess 活体检测完成是否成功.
     * @param data      结果数据.
     */
    public void finishCheck(boolean isSuccess, Bundle data) {

    }

    /**
     * Hook run when a motion's countdown is exhausted, just before its result is posted; the base
     * only logs.
     */
    protected void onMotionCountDownEnd() {
        LogUtils.LOGI(TAG, " bas base onMotionCountDownEnd ...");
    }

    /**
     * Receives each remaining-seconds value from TimerRunnable through updateCount, down to 0.
     */
    protected void onMotionCountDownTick(float count) {
        LogUtils.LOGI(TAG, " onMotionCount111 = " + count);
    }

    /**
     * 人脸动作对齐倒计时回调.
     *
     * @param count 人脸动作对齐倒计时.
     */
    protected void onAlignCountDownTick(float count) {
        LogUtils.LOGI(TAG, " onAlignCountDownTick = " + count);
    }

    /**
     * 删除首帧照片和录制的视频文件.
     */
    protected void deleteResultFiles() {
        // Deletes the align image and the video file. mRecordingFilePath is only set when
        // recording is on.
        String[] files = {mAlignImagePath, mRecordingFilePath};
        for (int i = 0, j = files.length; i < j; i++) {
            FileUtil.delete(files[i]);
        }
    }

    /**
     * Message codes for MainHandler; they only need to differ from each other and from
     * UPDATE_STEP_PROCRESS.
     */
    private final static int PLAY_GOOD = 202;
    private final static int DETECT_READY = 126;
    /**
     * 下一步
     */
    private final static int NEXT_STEP = 101;
    private final static int FRAME_INFO = 201;
    private final static int SOUND_AGAIN = 200;
    private final static int UPDATESTEPLAYOUT = 124;
    private final static int READYINFO = 127;
    private final static int SET_RESULT = 122;


    /**
     * Bound to the main looper because onCreate creates it there. It holds the Activity weakly so
     * queued delayed messages do not keep a finished Activity alive, and drops messages once the
     * Activity is gone. Every step transition runs here on one thread.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<AliveBaseActivity> mActivity;

        public MainHandler(AliveBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AliveBaseActivity curActivity = mActivity.get();
            if (null == curActivity) {
                return;
            }
            switch (msg.what) {

                case NEXT_STEP:
                    // When currentStep reaches totalStep, frame pushing stops, the best face is
                    // copied out of the SDK and, with antiHackMethod 1, verified. Otherwise the
                    // motion at index currentStep - 1 starts, so step 1 runs the first entry of
                    // execLiveList and step 2 the second.
                    if (curActivity.totalStep == curActivity.currentStep) {
                        // 动作序列执行完毕,停止推帧
                        curActivity.cloudwalkSDK.setPushFrame(false);
                        curActivity.getBestFace();
                        if (Builder.antiHackMethod == 1) {
                            curActivity.doFrontFaceLivess();
                        }
                    } else {
                        curActivity.startLivessDetect(curActivity.execLiveList.get(curActivity.currentStep - 1));
                    }
                    break;
                case PLAY_GOOD:
                    // Right after step 1, the ready step, NEXT_STEP is sent at once. After a
                    // completed motion with sound on, the praise sound plays and the next step
                    // waits one second.
                    if (curActivity.mIsSoundEnable && curActivity.currentStep != 1) {
                        MediaController.getInstance().playGood(curActivity, curActivity.mLiveLanguage);
                        sendEmptyMessageDelayed(NEXT_STEP, ONE_SECONDS);
                    } else {
                        sendEmptyMessage(NEXT_STEP);
                    }
                    break;
                case UPDATESTEPLAYOUT:
                    // Tells the subclass which motion is now current, again indexing execLiveList
                    // with currentStep - 1.
                    if (curActivity.execLiveList != null && curActivity.execLiveList.size() > 0) {
                        curActivity.updateStepLayout(curActivity.execLiveList.get(curActivity.currentStep - 1));
                    }
                    break;
                case SET_RESULT:
                    Integer code = (Integer) msg.obj;
                    LogUtils.LOGI(curActivity.TAG, "errorCode = " + code);
                    /*显示错误提示*/
                    curActivity.onMotionError(TransferUtils.transferErrorCode(code));
                    break;
                // Removing queued copies keeps a single poll pending. It advances once a face is
                // tracked and at least one motion is configured; otherwise it polls again in 400
                // ms.
                case DETECT_READY:
                    removeMessages(DETECT_READY);
                    if (curActivity.isStartDetectFace && curActivity.mMotionCount > 0) {
                        curActivity.doNextStep();
                    } else {
                        sendEmptyMessageDelayed(DETECT_READY, 400);
                    }
                    break;
                // Carries the remaining-seconds value posted by TimerRunnable.
                case UPDATE_STEP_PROCRESS:
                    int count = (Integer) msg.obj;
                    curActivity.updateCount(count);
                    break;
                case READYINFO:
                    /*动作信息检测提醒*/
                    curActivity.showReadyInfo((Integer) msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * A cwVerifyBestImg result of 0 counts as live. On success the success Intent is set, the
     * original best-face bytes are written to mAlignImagePath and finishCheck(true) runs; on
     * failure the fixed code 75003902 is mapped and reported. It relies on getBestFace having
     * filled Builder.bestFaceData first.
     */
    private void doFrontFaceLivess() {
        if (cloudwalkSDK.cwVerifyBestImg() == 0) {
            isLivePass = true;
        } else {
            isLivePass = false;
        }
        if (Builder.antiHackMethod == 1) {
            if (isLivePass) {
                LogUtils.LOGI(TAG, "Call LiveCheckCallback.");

                createSuccessIntent(Builder.bestFaceData,mRecordingFilePath,mAlignImagePath);
                // 生成照片文件
                FileUtil.writeByteArrayToFile(Builder.bestFaceData,mAlignImagePath);

                finishCheck(true, null);
            } else {
                onMotionError(TransferUtils.transferErrorCode(75003902));
            }
        } else {
            mMainHandler.obtainMessage(SET_RESULT, 618).sendToTarget();
        }
    }

    /**
     * 动作完成后开始下一个动作或者表示检测完毕
     */
    private void doNextStep() {
        // Stops any playing notice, then schedules by step. Step 1 shows the first motion after
        // 250 ms. Reaching totalStep sets isLivePass, which makes onActionNotStandard ignore later
        // reports. Any other step updates the display after 1500 ms. PLAY_GOOD always follows
        // after 250 ms and leads to NEXT_STEP.
        MediaController.getInstance().stop();
        if (currentStep == 1) {
            mMainHandler.sendEmptyMessageDelayed(UPDATESTEPLAYOUT, 250);
        } else {
            if (totalStep == currentStep) {
                isLivePass = true;
            } else {
                mMainHandler.sendEmptyMessageDelayed(UPDATESTEPLAYOUT, 1500);
            }
        }
        mMainHandler.sendEmptyMessageDelayed(PLAY_GOOD, 250);
    }

    /**
     * Returns the session to step 0: queued messages are dropped, the static best-face data
     * cleared, the pass and result flags reset, and the alignment notice played if sound is on.
     * SDK detection is then re-armed; if the camera was already previewing, stopping and showing
     * it restarts the preview.
     */
    private void resetLive() {
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        // 图片.
        Builder.bestFaceData = null;
        Builder.clipedBestFaceData = null;
        // 活体校验标记.
        isLivePass = false;
        if (mIsSoundEnable) {
            MediaController.getInstance().playNotice(this, MediaController.NOTICE_ALIGN, mLiveLanguage);
        }
        isSetResult = false;
        synchronized (AliveBaseActivity.class) {
            currentStep = 0;
        }
        isStartDetectFace = false;
        startDetectThread();
        if (mCwDetectPreview != null) {
            mCwDetectPreview.cwStartCamera();
            if (mCwDetectPreview.getPreviewing()) {
                mCwDetectPreview.stopCameraPreview();
                mCwDetectPreview.showCameraPreview();
            }
        }
    }

    /**
     * One second in milliseconds; used both for throttling callbacks and for the countdown and
     * sound delays.
     */
    private final static int ONE_SECONDS = 1000;
    /**
     * Vibrate.
     */
    private void vibrate(long millisecond) {
        // The Vibrator is fetched on first use and cached; VIBRATE is among the requested
        // permissions.
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(millisecond);
    }

    /**
     * Copies the SDK's best and next face images and their info into static Builder fields, which
     * every instance shares; doFrontFaceLivess reads them and resetLive clears two of them.
     */
    private void getBestFace(){
        Builder.clipedBestFaceData = cloudwalkSDK.cwGetClipedBestFace();
        Builder.bestFaceData = cloudwalkSDK.cwGetOriBestFace();
        Builder.nextFaceData = cloudwalkSDK.cwGetNextFace();
        Builder.bestInfo = cloudwalkSDK.cwGetBestInfo();
        Builder.nextInfo = cloudwalkSDK.cwGetNextInfo();
    }

    private void clearBestFace(){
        cloudwalkSDK.cwClearBestFace();
    }

    public void onClickTitle(View view) {
    }

    /**
     * Only finishes, which releases resources but sets no result of its own.
     */
    public void onLeftClick(View view) {
        finish();
    }

    public void onRightClick(View view) {

    }
    /**
     * Writes into the custom title bar, so it must run after onCreate has inflated it; the title's
     * background is removed.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setBackgroundDrawable(null);
    }
    /**
     * Wraps the subclass layout in mContainer below the title bar and installs mContainer as the
     * real content view. Each call appends the layout as a new child.
     */
    @Override
    public void setContentView(int layoutResID) {
        View contentView = getLayoutInflater().inflate(layoutResID, null);
        mContainer.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(mContainer);
    }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all were
     * granted; for example {0, -1, 0, 0} sums to -1. An empty result array counts as denied and,
     * like any denial, opens the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                int grantResult = 0;
                for (int i : grantResults) {
                    grantResult += i;
                }
                boolean isGranted = grantResults.length > 0 && 0 == grantResult;
                if (mPermissionCallback != null && isGranted) {
                    mPermissionCallback.onCall(true);
                } else {
                    showPermissionDialog();
                }
                break;
        }
    }


    /**
     * Built once and reused; it cannot be cancelled, so the user must choose either settings or
     * cancel.
     */
    private AlertDialog permissionDialog = null;

    /**
     * 显示权限提示弹框
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog =
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.request_permission))
                            .setMessage(getResources().getString(R.string.request_permission_msg))
                            .setCancelable(false)
                            .setPositiveButton(
                                    getResources().getString(R.string.request_permission_setting),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The lower-cased device brand selects a vendor
                                            // permission screen, and any other brand gets the
                                            // standard app-details page. Every route uses
                                            // OPEN_PERMISSIONS_MANUALLY, so onActivityResult
                                            // rechecks permissions on return.
                                            String brand = Build.BRAND;
                                            if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(),
                                                    "xiaomi")) {
                                                gotoMiuiPermission();
                                            } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
                                                gotoMeizuPermission();
                                            } else if (TextUtils.equals(brand.toLowerCase(), "huawei") || TextUtils.equals(brand.toLowerCase(),
                                                    "honor")) {
                                                gotoHuaweiPermission();
                                            } else {
                                                startActivityForResult(getAppDetailSettingIntent(), OPEN_PERMISSIONS_MANUALLY);
                                            }
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        }
                                    })
                            .setNegativeButton(
                                    getResources().getString(R.string.request_permission_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling ends the check with ERROR_PERMISSION.
                                            onMotionError(LiveCheckError.ERROR_PERMISSION);
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        }
                                    })
                            .create();
        }
        if (permissionDialog != null) {
            permissionDialog.show();
        }
    }

    /**
     * 唯一的权限请求码
     */
    private final int PERMISSION_REQUEST_CODE = 136;

    /**
     * Stores the callback for onRequestPermissionsResult. Below API 23 permissions are granted at
     * install, so the callback runs at once. From API 23 it runs at once only if all four
     * permissions are held; otherwise the settings dialog opens when any permission needs a
     * rationale, else the system request is made.
     */
    protected void privateCheckPermissions(PermissionCallback callback) {
        mPermissionCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!privateIsGranted(PERMISSIONS)) {
                if (privateShouldShowRequestPermissionRationale(PERMISSIONS)) {
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
                    mSuccess = 0;
                }
            } else {
                mPermissionCallback.onCall(true);
            }
        } else {
            mPermissionCallback.onCall(true);
        }
    }

    /**
     * True when every listed permission is granted; an empty list counts as granted.
     */
    private boolean privateIsGranted(String... permissions) {
        if (permissions == null || permissions.length == 0)
            return true;

        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any permission needs a rationale; an empty list gives false.
     */
    private boolean privateShouldShowRequestPermissionRationale(String... permissions) {
        if (permissions == null || permissions.length == 0)
            return false;

        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 创建文件夹, 已存在时清空其中的文件.
     *
     * @param filePath 文件路径.
     */
    private boolean createParentFile(String filePath) {
        // A missing parent directory is created and mkdirs' result returned. An existing one has
        // every entry directly inside it deleted and returns true; a null from listFiles skips the
        // deletion.
        File file = new File(filePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            return parentFile.mkdirs();
        } else {
            File[] files = parentFile.listFiles();
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
            return true;
        }
    }

    /**
     * Forwards to the two-argument hook with null data.
     */
    protected void finishCheck(boolean isSuccess) {
        this.finishCheck(isSuccess, null);
    }

    /**
     * Swaps front and back camera, stops the current run and rebuilds it through retry.
     */
    protected void changeCameraFacing() {
        mCameraFacing = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        stopDetect();
        retry();
    }


    /**
     * Builds <disk cache>/cloudwalk/<yyMMddHHmmss>_live and creates it, so runs started in
     * different seconds get separate directories.
     */
    protected String getWorkingRootPath() {
        StringBuilder builder = new StringBuilder(FileUtil.getDiskCachePath(this)).append
                (File.separator).append("cloudwalk").append(File.separator)
                .append(sdf.format(new Date()))
                .append("_live");
        FileUtil.mkDir(builder.toString());
        return builder.toString();
    }

    /**
     * Timestamp pattern for the working directory, from two-digit year down to seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

    /**
     * 重置变量值.
     */
    protected void resetVariables() {
    }

    /**
     * Back ends the check as interrupted: the error result is set without calling finishCheck,
     * then the Activity finishes.
     */
    @Override
    public void onBackPressed() {
        doReleaseWithError(LiveCheckError.ERROR_INTERRUPTED);
        finish();
    }

    /**
     * Releases if that has not happened, stops the orientation listener and removes the callback
     * registered for mTranCode from BASFaceHelper before finishing.
     */
    @Override
    public void finish() {
        if (!mIsRelease) {
            doRealease();
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        // removeCallback.
        BASFaceHelper.getInstance().removeCallback(mTranCode);
        super.finish();
    }

    /**
     * Any return from a settings screen, whatever its result code, dismisses the dialog and runs
     * the permission check again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_PERMISSIONS_MANUALLY:
                if (permissionDialog != null){
                    permissionDialog.dismiss();
                }
                checkPermissions();
                break;
        }
    }

    /**
     * Tries two permission-editor activities in turn, passing this package's name. If starting
     * both fails, it falls back to the app-details settings page.
     */
    private void gotoMiuiPermission() {
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions" +
                    ".PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", getApplicationContext().getPackageName());
            startActivityForResult(localIntent,
                    OPEN_PERMISSIONS_MANUALLY);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", getApplicationContext().getPackageName());
                startActivityForResult(localIntent,
                        OPEN_PERMISSIONS_MANUALLY);
            } catch (Exception e1) { // 否则跳转到应用详情
                startActivityForResult(getAppDetailSettingIntent(), OPEN_PERMISSIONS_MANUALLY);
            }
        }

    }

    /**
     * Asks the vendor security app to show permissions for a fixed package name string; any
     * failure falls back to the app-details page.
     */
    private void gotoMeizuPermission() {
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.icbc.bas.face");
            startActivityForResult(intent, OPEN_PERMISSIONS_MANUALLY);
        } catch (Exception e) {
            e.printStackTrace();
            startActivityForResult(getAppDetailSettingIntent(), OPEN_PERMISSIONS_MANUALLY);
        }
    }

    /**
     * Opens the vendor permission manager by explicit component; any failure falls back to the
     * app-details page.
     */
    private void gotoHuaweiPermission() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
            startActivityForResult(intent, OPEN_PERMISSIONS_MANUALLY);
        } catch (Exception e) {
            e.printStackTrace();
            startActivityForResult(getAppDetailSettingIntent(), OPEN_PERMISSIONS_MANUALLY);
        }
    }

    /**
     * API 9 and later use the app-details settings action with a package: URI; the older branch
     * targets the legacy InstalledAppDetails screen.
     */
    private Intent getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package",
                    getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android" +
                    ".settings.ApplicationPkgName", getPackageName());
        }
        return localIntent;
    }

    // --------------------------------------------------------------------------------------
    // 人脸检测
    // --------------------------------------------------------------------------------------
    private long lastTime;
    /**
     * Created once in onCreate and posted 100 ms after each motion's notice; onStop clears its
     * flag and onRestart sets it again.
     */
    DetectSoundRunnable mDetectSoundRunnable;

    /**
     * Countdown for the current motion. Each startTimerRunnable replaces it, and TimerRunnable
     * reposts whatever this field holds.
     */
    private TimerRunnable mFaceTimerRunnable;

    /**
     * Registers this Activity as the SDK's face-info and liveness listener and as the preview's
     * frame callback and camera delegate; releaseResource later unhooks the preview callback.
     */
    private void initCallBack() {
        if (mLiveCheckCallback == null) {
            setLiveCheckCallback(BASFaceHelper.getInstance().getCallback(mTranCode));
        }
        if (cloudwalkSDK != null) {
            cloudwalkSDK.cwFaceInfoCallback(this);
            cloudwalkSDK.cwLivessInfoCallback(this);
        }
        if (mCwDetectPreview != null) {
            mCwDetectPreview.setCWPreviewCallback(this);
            mCwDetectPreview.setDelegate(this);
        }
    }

    /**
     * Hook called from initialize after the views are set up; empty here.
     */
    protected void initializeTimer() {
    }

    /**
     * 定时器
     */
    static class TimerRunnable implements Runnable {
        /**
         * Cleared by stopTimerRunnable; a post already queued still runs but returns at once.
         */
        boolean flag = true;
        /**
         * Seconds left; sent to the UI before it is decremented.
         */
        int djsCount;
        private final int oriCount;

        private final WeakReference<AliveBaseActivity> mActivity;
        /**
         * @param totalTime 倒计时秒数.
         */
        public TimerRunnable(int totalTime, AliveBaseActivity activity) {
            djsCount = totalTime;
            oriCount = totalTime;
            mActivity = new WeakReference<>(activity);
        }

        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        /**
         * With totalTime 10, the UI receives 10, 9, … 0 one second apart, 11 ticks in all. The run
         * that sends 0 drops djsCount to -1, stops liveness, calls onMotionCountDownEnd and posts
         * SET_RESULT with code 703, which ends the check through onMotionError. Reposting uses
         * curActivity.mFaceTimerRunnable, so the Activity's current timer is the one that
         * continues.
         */
        @Override
        public void run() {
            AliveBaseActivity curActivity = mActivity.get();
            if (!flag || curActivity == null) {
                return;
            }
            curActivity.mMainHandler.obtainMessage(UPDATE_STEP_PROCRESS, djsCount).sendToTarget();
            djsCount--;
            if (djsCount >= 0) {
                curActivity.mMainHandler.postDelayed(curActivity.mFaceTimerRunnable, ONE_SECONDS);
            } else {
                if (curActivity.cloudwalkSDK != null)
                    curActivity.cloudwalkSDK.cwStopLivess();
                curActivity.onMotionCountDownEnd();
                curActivity.mMainHandler.obtainMessage(SET_RESULT, 703).sendToTarget();
            }
        }
    }

    /**
     * A zero-delay post, so the first tick goes out on the next pass of the main loop.
     */
    private void startTimerRunnable(int totalTime) {
        mFaceTimerRunnable = new TimerRunnable(totalTime, this);
        mMainHandler.postDelayed(mFaceTimerRunnable, 0);
    }

    void stopTimerRunnable() {
        if (mFaceTimerRunnable != null) {
            mFaceTimerRunnable.setFlag(false);
        }
    }

    void stopDetectSoundRunable() {
        if (mDetectSoundRunnable != null) {
            mDetectSoundRunnable.setFlag(false);
        }
    }

    /**
     * Starts a motion after its notice: begins the countdown with mMotionTimeOut seconds and tells
     * the SDK to watch for currentLivessType. The flag lets onStop stop a pending post from
     * starting a motion.
     */
    public static class DetectSoundRunnable implements Runnable {
        private boolean flag = true;
        private final WeakReference<AliveBaseActivity> mActivity;

        public DetectSoundRunnable(AliveBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void run() {
            if (!flag) {
                return;
            }
            AliveBaseActivity curActivity = mActivity.get();
            curActivity.startTimerRunnable(curActivity.mMotionTimeOut);
            curActivity.cloudwalkSDK.cwStartLivess(curActivity.currentLivessType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtils.LOGI(TAG, "现在是竖屏");
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtils.LOGI(TAG, "现在是横屏");
        }
    }

    /**
     * Hook called from detectFaceInfo at most once per second, on the thread that delivers it,
     * with null distance and rect; empty here.
     */
    protected void onMotionState(FaceInfo.FaceState faceState, FaceInfo.FaceDistance faceDistance, Rect rect) {

    }

    /**
     * Hook run from privateShowRotateView when a sensor-portrait device is upside down.
     */
    protected void showRotateView() {

    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    /**
     * Records the motion type, plays its notice when sound is on, and schedules
     * DetectSoundRunnable 100 ms later. isFirst is static and is set then cleared here, so the
     * post happens whenever the handler exists.
     */
    private void startLivessDetect(int type) {
        currentLivessType = type;
        isFirst = true;
        if (mIsSoundEnable && currentLivessType != -1) {
            MediaController.getInstance().playNotice(this, currentLivessType, mLiveLanguage);
        }
        if (mMainHandler != null && isFirst) {
            isFirst = false;
            mMainHandler.postDelayed(mDetectSoundRunnable, 100);
        }
    }


    private void updateStepLayout(int type) {
        LogUtils.LOGI(TAG, "currentStep = " + currentStep);
        onMotionUpdate(currentStep,type);
    }

    /**
     * Hook receiving the current step and motion code; the base vibrates for 50 ms.
     */
    protected void onMotionUpdate(int currentStep,int currentMotion) {
        vibrate(50);
    }

    /**
     * 更新倒计时
     **/
    private void updateCount(int djsCount) {
        // Negative values are not forwarded to the hook.
        if (djsCount >= 0) {
            onMotionCountDownTick(djsCount);
        }
    }

    /**
     * An info code of 0 is dropped only while mLastPrepareInfoTime is still 0; other codes reach
     * onMotionAlignError.
     */
    private void showReadyInfo(int errorcode) {
        if (errorcode == 0 && mLastPrepareInfoTime == 0) {
            return;
        }
        onMotionAlignError(errorcode);
    }

    /**
     * A camera open failure reported by the preview ends the check with ERROR_OPEN_CAMERA.
     */
    @Override
    public void onOpenCameraError() {
        onMotionError(LiveCheckError.ERROR_OPEN_CAMERA);
    }
    private static final int UPDATE_STEP_PROCRESS = 106;

    /**
     * 预览帧回调
     **/
    @Override
    public void onCWPreviewFrame(byte[] data, int width, int height, int format, int orientation, int mirror) {
        // Each preview frame goes straight to the SDK with its size, format, orientation and
        // mirror flag.
        cloudwalkSDK.cwPushFrame(data, width, height, format, orientation, mirror);
    }

    /**
     * Re-enables the sound runnable that onStop disabled; onResume then restarts the sequence
     * through resetLive.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mDetectSoundRunnable.setFlag(true);
    }
    /**
     * Releases if finish did not, and stops the orientation listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mIsRelease) {
            doRealease();
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }
    /**
     * Leaving the screen stops the camera. Once a step has begun, it also stops the countdown and
     * the pending motion start. isStop is set so later detectLivess results are ignored, then all
     * handler messages are cleared and audio is silenced.
     */
    @Override
    protected void onStop() {
        LogUtils.LOGI(TAG, "onStop...");
        super.onStop();
        if (mCwDetectPreview != null) {
            mCwDetectPreview.cwStopCamera();
        }
        if (currentStep > 0) {
            stopTimerRunnable();
            stopDetectSoundRunable();
        }
        isStop = true;
        if (mMainHandler != null)
            mMainHandler.removeCallbacksAndMessages(null);
        MediaController.getInstance().stop();
    }


    public void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * True when a running process named after this package has foreground importance; a null
     * process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        /**
         * 获取Android设备中所有正在运行的进程（Task）
         */
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo
                    .IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
