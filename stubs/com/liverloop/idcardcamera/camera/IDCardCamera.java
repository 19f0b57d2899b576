// Stand-in for IDCardCamera (com.liverloop:idcardcamera), not served by any registry: opens the camera
// for an ID card photo (CameraActivity, through the system's camera app). The picture comes back to the
// caller's onActivityResult with requestCode = the type asked for and resultCode RESULT_CODE (17);
// getImagePath reads its file path.
package com.liverloop.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;

public final class IDCardCamera {

    public static final int RESULT_CODE = 17;
    public static final String IMAGE_PATH = "image_path";

    private final Activity activity;

    private IDCardCamera(Activity activity) {
        this.activity = activity;
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    /** @param type which side / kind of card; also the request code of the answer */
    public void openCamera(int type) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), type);
    }

    public static String getImagePath(Intent data) {
        return data.getStringExtra(IMAGE_PATH);
    }
}
