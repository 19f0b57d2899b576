/*
 * Live-check screen that inflates its own layout, shows the latest motion tips text and finishes
 * with the result Intent prepared by its base class.
 */
package com.icbc.bas.face.acitivity;

import android.os.Bundle;
import android.widget.TextView;

import com.icbc.bas.face.R;
import com.icbc.bas.face.base.BASFaceBaseActivity;

/**
 * 活体检测界面: 全屏相机预览与动作提示; 结束时带结果(bas_result_success 等)关闭.
 */
public class BASFaceActivity extends BASFaceBaseActivity {

    private TextView mTipsView;

    @Override
    protected void setRootLayout() {
        setContentView(R.layout.bas_face_activity);
        mTipsView = findViewById(R.id.bas_live_tips);
    }

    @Override
    protected void onMotionUpdate(int progress, int step, String tips) {
        // Runs the base class handling before the tips text is shown.
        super.onMotionUpdate(progress, step, tips);
        mTipsView.setText(tips);
    }

    /**
     * 检测结束: 结果 Intent(成功时含 result_image_path, 失败时含错误码与信息)加上 bas_result_success.
     */
    @Override
    public void finishCheck(boolean success, Bundle bundle) {
        // The result is always returned with RESULT_OK, so callers must read bas_result_success to
        // tell success from failure.
        mResultIntent.putExtra("bas_result_success", success);
        setResult(RESULT_OK, mResultIntent);
        finish();
    }
}
