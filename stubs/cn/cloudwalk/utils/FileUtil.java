// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// the file helpers the face screens use for their working folder and result images.
package cn.cloudwalk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** The app's external cache folder, or its internal one when there is no external storage. */
    public static String getDiskCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    public static boolean mkDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file; a null path (nothing recorded) is nothing to delete. */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return new File(path).delete();
    }

    public static boolean writeByteArrayToFile(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            LogUtils.LOGE("FileUtil", "write " + path + " failed: " + e);
            return false;
        }
    }
}
