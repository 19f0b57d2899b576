// Stand-in for ZCameraLib (cc.ibooker.zcameralib), not served by any registry: its picture-taking
// screen. This one has no screen of its own: the system's camera app (ACTION_IMAGE_CAPTURE) writes the
// picture to a cache file shared through the app's FileProvider (authority <package>.fileprovider);
// the answer is RESULT_OK with extras "filePath" and "message" = "success", or RESULT_CANCELED.
package cc.ibooker.zcameralib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class TakePictureActivity extends Activity {

    private static final String TAG = "TakePictureActivity";
    private static final String FILE_PATH = "filePath";
    private static final int REQUEST_CAPTURE = 1;

    protected File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imageFile = new File(savedInstanceState.getString(FILE_PATH));
            return; // the camera is already open
        }
        imageFile = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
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
        outState.putString(FILE_PATH, imageFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && imageFile.length() > 0) {
            answerPicture();
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Answers with the picture taken, in imageFile. */
    protected void answerPicture() {
        setResult(RESULT_OK, new Intent()
                .putExtra(FILE_PATH, imageFile.getAbsolutePath())
                .putExtra("message", "success"));
    }
}
