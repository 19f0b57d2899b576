// Stand-in for IDCardCamera (com.liverloop:idcardcamera), not served by any registry: its camera
// screen. This one has no screen of its own: the system's camera app (ACTION_IMAGE_CAPTURE) writes the
// picture to a cache file shared through the app's FileProvider (authority <package>.fileprovider);
// the answer is IDCardCamera.RESULT_CODE with the file's path under IDCardCamera.IMAGE_PATH, or
// RESULT_CANCELED.
package com.liverloop.idcardcamera.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class CameraActivity extends Activity {

    private static final String TAG = "CameraActivity";
    private static final int REQUEST_CAPTURE = 1;

    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imageFile = new File(savedInstanceState.getString(IDCardCamera.IMAGE_PATH));
            return; // the camera is already open
        }
        imageFile = new File(getCacheDir(), "idcard_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no camera app", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(IDCardCamera.IMAGE_PATH, imageFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && imageFile.length() > 0) {
            setResult(IDCardCamera.RESULT_CODE, new Intent().putExtra(IDCardCamera.IMAGE_PATH, imageFile.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
