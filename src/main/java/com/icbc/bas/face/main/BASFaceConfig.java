/*
 * Parses the live-check JSON once and copies only the known keys into the launch Intent, each with
 * a fixed type.
 */
package com.icbc.bas.face.main;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测参数(JSON), 如
 * {"motionCount":4, "motionWeight":[1,1,1,1], "motionTimeout":15, "isRecording":0, "soundEnable":1}.
 * 写入启动 Intent 时按检测界面读取的类型转换: 开关(0/1)为 boolean, 权重为 int[],
 * 其余为 int; JSON 中没有的参数不写, 由检测界面取默认值.
 */
public class BASFaceConfig {

    private static final String[] INT_KEYS = {"motionCount", "motionTimeout"};
    private static final String[] BOOLEAN_KEYS = {"isRecording", "soundEnable"};
    private static final String KEY_MOTION_WEIGHT = "motionWeight";

    private final JSONObject mJson;

    /**
     * Invalid JSON fails here with JSONException, before putExtras can be called.
     */
    public BASFaceConfig(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public void putExtras(Intent intent) {
        for (String key : INT_KEYS) {
            if (mJson.has(key)) {
                // optInt also converts numeric strings, so "motionCount":"4" is written as 4;
                // values that cannot be converted become 0.
                intent.putExtra(key, mJson.optInt(key));
            }
        }
        for (String key : BOOLEAN_KEYS) {
            if (mJson.has(key)) {
                // Any non-zero number counts as true, so "soundEnable":2 becomes true.
                intent.putExtra(key, mJson.optInt(key) != 0);
            }
        }
        // A motionWeight that is missing or not an array writes no extra; non-numeric items become
        // 0, so [1,"x",2] is written as {1,0,2}.
        JSONArray weights = mJson.optJSONArray(KEY_MOTION_WEIGHT);
        if (weights != null) {
            int[] motionWeight = new int[weights.length()];
            for (int i = 0; i < motionWeight.length; i++) {
                motionWeight[i] = weights.optInt(i);
            }
            intent.putExtra(KEY_MOTION_WEIGHT, motionWeight);
        }
    }
}
