// Stand-in for the double-record SDK (com.ocft.doublerecord), not served by any registry: starts the
// double-record app (DOUBLE_RECORD_PACKAGE) with the page's parameters as string extras; when it is
// not installed the user is told so.
package com.ocft.doublerecord;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

public final class AppStartUtils {

    private static final String DOUBLE_RECORD_PACKAGE = "com.ocft.doublerecord";

    private static final String TAG = "AppStartUtils";

    private AppStartUtils() {
    }

    public static void open(Activity activity, Map<String, Object> params) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(DOUBLE_RECORD_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "double-record app not installed", e);
            Toast.makeText(activity, "未安装双录应用", Toast.LENGTH_SHORT).show();
        }
    }
}
