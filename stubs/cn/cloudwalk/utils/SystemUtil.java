// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// device model, used for per-model camera quirks.
package cn.cloudwalk.utils;

import android.os.Build;

public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
