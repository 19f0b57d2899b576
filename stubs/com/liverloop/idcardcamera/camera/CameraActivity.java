// Stand-in for IDCardCamera (com.liverloop:idcardcamera), not served by any registry: its camera
// screen. It takes the picture as the ZCameraLib stand-in does (the system's camera app) and answers
// IDCardCamera.RESULT_CODE with the file's path under IDCardCamera.IMAGE_PATH, or RESULT_CANCELED.
package com.liverloop.idcardcamera.camera;

import android.content.Intent;

import cc.ibooker.zcameralib.TakePictureActivity;

public class CameraActivity extends TakePictureActivity {

    @Override
    protected void answerPicture() {
        setResult(IDCardCamera.RESULT_CODE, new Intent().putExtra(IDCardCamera.IMAGE_PATH, imageFile.getAbsolutePath()));
    }
}
