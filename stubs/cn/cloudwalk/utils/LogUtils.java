// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// logcat with a common tag prefix.
package cn.cloudwalk.utils;

import android.util.Log;

public class LogUtils {

    private static final String LOG_PREFIX = "cw_";

    public static String makeLogTag(String name) {
        return LOG_PREFIX + name;
    }

    /** The app only switches info logs on, and they are always on. */
    public static void setLogI(boolean enable) {
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
