// Stand-in for FileSelector (com.zlylib:fileselectorlib), not served by any registry: starts a file
// selection (through ui.FileSelectorActivity and the system's content picker); the result holds an
// ArrayList<EssFile> under EXTRA_RESULT_SELECTION.
package com.zlylib.fileselectorlib;

import android.app.Activity;
import android.content.Intent;

import com.zlylib.fileselectorlib.ui.FileSelectorActivity;

public final class FileSelector {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    private final Activity activity;
    private String[] fileTypes = new String[0];
    private int requestCode;

    private FileSelector(Activity activity) {
        this.activity = activity;
    }

    public static FileSelector from(Activity activity) {
        return new FileSelector(activity);
    }

    /** The app picks one file, which is what the system's picker gives. */
    public FileSelector setMaxCount(int maxCount) {
        // maxCount is ignored here, unlike FileSelector, which limits picks to it.
        return this;
    }

    /** File extensions, e.g. "pdf". */
    public FileSelector setFileTypes(String... fileTypes) {
        this.fileTypes = fileTypes;
        return this;
    }

    public FileSelector requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FileSelectorActivity.class)
                .putExtra(FileSelectorActivity.EXTRA_FILE_TYPES, fileTypes);
        activity.startActivityForResult(intent, requestCode);
    }
}
