// Stand-in for FileSelector (com.zlylib:fileselectorlib), not served by any registry: its file browser.
// This one has no screen of its own: it opens the system's content picker (ACTION_GET_CONTENT, "*/*"
// narrowed by EXTRA_MIME_TYPES from the file extensions), copies the picked content into the cache dir
// (keeping its name) and answers RESULT_OK with an ArrayList holding its EssFile under
// FileSelector.EXTRA_RESULT_SELECTION, or RESULT_CANCELED.
package com.zlylib.fileselectorlib.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.FileIOUtils;
import com.zlylib.fileselectorlib.FileSelector;
import com.zlylib.fileselectorlib.bean.EssFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
        String path = resultCode == RESULT_OK && data != null && data.getData() != null ? localPath(data.getData()) : null;
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<EssFile> files = new ArrayList<>();
            files.add(new EssFile(path));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(FileSelector.EXTRA_RESULT_SELECTION, files));
        }
        finish();
    }

    /** A copy of the content in the cache dir (keeping its name). */
    private String localPath(Uri uri) {
        File file = new File(new File(getCacheDir(), "file_selector"), System.currentTimeMillis() + "_" + displayName(uri));
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in != null && FileIOUtils.writeFileFromIS(file, in)) {
                return file.getAbsolutePath();
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot copy " + uri, e);
        }
        return null;
    }

    private String displayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = TextUtils.isEmpty(uri.getLastPathSegment()) ? "file" : uri.getLastPathSegment();
        }
        if (!name.contains(".")) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            if (ext != null) {
                name = name + "." + ext;
            }
        }
        return name.replace('/', '_');
    }
}
