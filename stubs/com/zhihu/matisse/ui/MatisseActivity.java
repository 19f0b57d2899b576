// Stand-in for Matisse (com.zhihu.android:matisse), not served by any registry: its album screen.
// This one has no screen of its own: it opens the system's content picker (ACTION_GET_CONTENT) for
// the chosen media types and answers RESULT_OK with the picked uris (Matisse.EXTRA_RESULT_SELECTION)
// and local paths (Matisse.EXTRA_RESULT_SELECTION_PATH; content is copied into the cache dir), or
// RESULT_CANCELED.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.FileIOUtils;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MatisseActivity extends Activity {

    public static final String EXTRA_MIME_TYPES = "matisse_mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "matisse_max_selectable";

    private static final String TAG = "MatisseActivity";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return; // the picker is already open
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, getIntent().getStringArrayExtra(EXTRA_MIME_TYPES));
        if (getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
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
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int max = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1));
        // Picks past the limit are dropped from the end here, whereas Matisse's own grid stops the
        // user at maxSelectable.
        while (uris.size() > max) {
            uris.remove(uris.size() - 1);
        }
        if (uris.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = copyToCache(this, uri, "matisse", "media");
            // A failed copy is left out, so this path list can be shorter than the uri list and no
            // longer line up with it. In Matisse, both lists come from the same selected items.
            if (path != null) {
                paths.add(path);
            }
        }
        Intent result = new Intent()
                .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris)
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    /** A copy of the content, under its own name (else fallbackName) in a fresh folder of the cache dir's folder, or null. */
    public static String copyToCache(Context context, Uri uri, String folder, String fallbackName) {
        File dir = new File(new File(context.getCacheDir(), folder), String.valueOf(System.nanoTime()));
        File file = new File(dir, displayName(context, uri, fallbackName));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null && FileIOUtils.writeFileFromIS(file, in)) {
                return file.getAbsolutePath();
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot copy " + uri, e);
        }
        return null;
    }

    private static String displayName(Context context, Uri uri, String fallbackName) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = TextUtils.isEmpty(uri.getLastPathSegment()) ? fallbackName : uri.getLastPathSegment();
        }
        if (!name.contains(".")) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (ext != null) {
                name = name + "." + ext;
            }
        }
        return name.replace('/', '_');
    }
}
