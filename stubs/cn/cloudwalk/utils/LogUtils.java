// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// logcat with a common tag prefix; info logs can be switched off.
package cn.cloudwalk.utils;

import android.util.Log;

public class LogUtils {

    private static final String LOG_PREFIX = "cw_";
    private static boolean sLogI = true;

    public static String makeLogTag(String name) {
        return LOG_PREFIX + name;
    }

    public static void setLogI(boolean enable) {
        sLogI = enable;
    }

    public static void LOGI(String tag, String message) {
        if (sLogI) {
            Log.i(tag, message);
        }
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
