// Stand-in for FileSelector (com.zlylib:fileselectorlib), not served by any registry: one selected file,
// handed back in the result's ArrayList under FileSelector.EXTRA_RESULT_SELECTION.
package com.zlylib.fileselectorlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Holds only a file's path: the path is the one string written to a Parcel and read back to
 * rebuild the EssFile, and getFile wraps it anew on each call.
 */
public class EssFile implements Parcelable {

    private final String mFilePath;

    public EssFile(String path) {
        mFilePath = path;
    }

    public EssFile(File file) {
        this(file.getAbsolutePath());
    }

    public File getFile() {
        return new File(mFilePath);
    }

    public String getAbsolutePath() {
        return mFilePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFilePath);
    }

    public static final Creator<EssFile> CREATOR = new Creator<EssFile>() {
        @Override
        public EssFile createFromParcel(Parcel in) {
            return new EssFile(in.readString());
        }

        @Override
        public EssFile[] newArray(int size) {
            return new EssFile[size];
        }
    };
}
