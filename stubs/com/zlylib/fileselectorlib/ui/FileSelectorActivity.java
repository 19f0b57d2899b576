// Stand-in for FileSelector (com.zlylib:fileselectorlib), not served by any registry: its file browser.
// This one has no screen of its own: it opens the system's content picker (ACTION_GET_CONTENT, "*/*"
// narrowed by EXTRA_MIME_TYPES from the file extensions), copies the picked content into the cache dir
// (keeping its name; the Matisse stand-in's copy) and answers RESULT_OK with an ArrayList holding its
// EssFile under FileSelector.EXTRA_RESULT_SELECTION, or RESULT_CANCELED.
package com.zlylib.fileselectorlib.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zlylib.fileselectorlib.FileSelector;
import com.zlylib.fileselectorlib.bean.EssFile;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;

public class FileSelectorActivity extends Activity {

    public static final String EXTRA_FILE_TYPES = "file_selector_file_types";

    private static final String TAG = "FileSelectorActivity";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the picker is already open
        }
        List<String> mimeTypes = new ArrayList<>();
        for (String type : getIntent().getStringArrayExtra(EXTRA_FILE_TYPES)) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());
            if (mime != null) {
                mimeTypes.add(mime);
            }
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        if (!mimeTypes.isEmpty()) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no content picker", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = resultCode == RESULT_OK && data != null && data.getData() != null ? MatisseActivity.copyToCache(this, data.getData(), "file_selector", "file") : null;
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<EssFile> files = new ArrayList<>();
            files.add(new EssFile(path));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FileSelector.EXTRA_RESULT_SELECTION, files));
        }
        finish();
    }
}
