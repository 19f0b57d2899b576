/*
 * Singleton that starts the live-check screen and keeps each launch's callback in a map, keyed by
 * a fresh UUID tranCode.
 */
package com.icbc.bas.face.utils;

import android.app.Activity;
import android.content.Intent;

import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.main.BASFaceConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 启动活体检测: 回调按新的交易码(tranCode)登记, 检测界面凭交易码取回, 结束时移除.
 */
public class BASFaceHelper {

    private static final BASFaceHelper sInstance = new BASFaceHelper();

    /**
     * Entries stay until removeCallback is called with the same tranCode; nothing in this class
     * removes them on its own.
     */
    private final Map<String, ILiveCheckCallback> mCallbacks = new HashMap<>();

    public static BASFaceHelper getInstance() {
        return sInstance;
    }

    /**
     * 启动检测界面, 结果经 activity 的 onActivityResult(requestCode) 返回.
     *
     * @param activityClass 检测界面(BASFaceBaseActivity 的子类)
     * @param config        检测参数, 写入启动 Intent
     */
    public void startLiveCheckService(Activity activity, Class<? extends Activity> activityClass,
                                      BASFaceConfig config, int requestCode, ILiveCheckCallback callback) {
        // A new random UUID for each launch keeps repeated or overlapping launches from sharing a
        // callback entry.
        String tranCode = UUID.randomUUID().toString();
        mCallbacks.put(tranCode, callback);
        Intent intent = new Intent(activity, activityClass);
        config.putExtras(intent);
        // Written after the config extras, which never use this key; the callback, even a null
        // one, is already stored under it.
        intent.putExtra("tranCode", tranCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public ILiveCheckCallback getCallback(String tranCode) {
        return mCallbacks.get(tranCode);
    }

    public void removeCallback(String tranCode) {
        mCallbacks.remove(tranCode);
    }
}
