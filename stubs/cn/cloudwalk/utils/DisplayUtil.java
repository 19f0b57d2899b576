// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// dp to px.
package cn.cloudwalk.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
