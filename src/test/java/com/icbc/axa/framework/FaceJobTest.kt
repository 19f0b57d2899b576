/*
 * Drives the page's liveFaceRecognition call through BASFaceActivity under Robolectric. startCheck
 * grants permissions, registers a front camera, sends the call and builds the face activity from
 * the intent MainActivity started. pushFrames feeds synthetic preview frames until that activity
 * finishes. answerOf hands its result back to MainActivity and reads the page's answer. startCheck
 * must run before the other two helpers, since it sets page, callId and started.
 */
package com.icbc.axa.framework

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.util.Base64
import com.icbc.bas.face.R
import com.icbc.bas.face.acitivity.BASFaceActivity
import com.icbc.bas.face.main.BASFaceConfig
import com.icbc.bas.face.view.BASPreviewView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers

/**
 * Job 21: the page's liveFaceRecognition starts BASFaceActivity for result 667; the liveness check runs
 * on camera preview frames and its result, handed back to MainActivity, answers the page with the face
 * image as base64 or with the error code and message.
 */
@RunWith(RobolectricTestRunner::class)
class FaceJobTest {
    /**
     * Set by startCheck, or directly by deniedCameraAnswersAFailure, which skips the face
     * activity.
     */
    private lateinit var page: Page
    private lateinit var callId: String
    private lateinit var started: ShadowActivity.IntentForResult

    /** The page asks for the check; MainActivity starts BASFaceActivity for result 667 ([config] may change its intent). */
    private fun startCheck(config: (Intent) -> Unit = {}): BASFaceActivity {
        // Granting these before the call means no permission prompt stops the flow.
        // deniedCameraAnswersAFailure takes the page.deny path instead.
        Page.grant(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE
        )
        // Camera id 1 is registered as front-facing with orientation 270, giving the preview a
        // front camera to open.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT
            orientation = 270
        })
        page = Page.open()
        callId = page.send("liveFaceRecognition", "{}")
        // No answer yet: the page is answered only after the face activity's result comes back.
        assertNull(page.answer(callId))
        started = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(667, started.requestCode)
        assertEquals(BASFaceActivity::class.java.name, started.intent.component!!.className)
        config(started.intent)
        return Robolectric.buildActivity(BASFaceActivity::class.java, started.intent).setup().get()
    }

    /** Android hands the face activity's result back to MainActivity; returns the page's answer. */
    private fun answerOf(face: BASFaceActivity): org.json.JSONObject {
        assertTrue(face.isFinishing)
        val result = shadowOf(face)
        // The shadow delivers no result by itself. This replays the face activity's result code
        // and intent into MainActivity, matched to the request by the started intent.
        shadowOf(page.activity).receiveResult(started.intent, result.resultCode, result.resultIntent)
        Page.idle()
        return page.answer(callId)!!
    }

    /** Camera frames until the check ends: face found and ready, then one frame per motion. */
    private fun pushFrames(face: BASFaceActivity): Int {
        val preview = face.findViewById<BASPreviewView>(R.id.bas_live_camera_preview)
        // The preview's camera is a private field. Reading mCamera lets the test fire its preview
        // callback.
        val camera = ReflectionHelpers.getField<Camera>(preview, "mCamera")
        // A buffer the size of a YUV 4:2:0 frame at 640x480 (640*480*3/2 = 460800 bytes), filled
        // with a repeating byte pattern.
        val frame = ByteArray(640 * 480 * 3 / 2) { (it * 7).toByte() }
        var frames = 0
        // Capped at 20 frames, so a check that never finishes cannot loop forever. Each frame is
        // followed by 2 s of looper time for the activity's delayed steps.
        while (!face.isFinishing && frames < 20) {
            shadowOf(camera).invokePreviewCallback(frame)
            Page.idleFor(2000)
            frames++
        }
        return frames
    }

    @Test
    fun liveCheckAnswersTheFaceImage() {
        val face = startCheck()
        pushFrames(face)
        val answer = answerOf(face)
        assertEquals("1", answer.getString("code"))
        val data = answer.getJSONObject("data")
        assertEquals("1", data.getString("resultCode"))
        val jpeg = Base64.decode(data.getString("responseObject"), Base64.NO_WRAP)
        // FF D8 is the JPEG start-of-image marker.
        assertEquals(0xFF.toByte(), jpeg[0])
        assertEquals(0xD8.toByte(), jpeg[1])
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size))
    }

    @Test
    fun deniedCameraAnswersAFailure() {
        page = Page.open()
        callId = page.send("liveFaceRecognition", "{}")
        page.deny()
        assertEquals("0", page.answer(callId)!!.getString("code"))
    }

    @Test
    fun interruptedCheckAnswersTheError() {
        val face = startCheck()
        face.onBackPressed()
        val answer = answerOf(face)
        // Even an interrupted check finishes with RESULT_OK. The failure travels in the data's
        // resultCode and errCode.
        assertEquals(Activity.RESULT_OK, shadowOf(face).resultCode)
        val data = answer.getJSONObject("data")
        assertEquals("0", data.getString("resultCode"))
        assertEquals("1001", data.getString("errCode"))
        assertEquals("检测已中断", data.getString("errMsg"))
        assertEquals("", data.getString("responseObject"))
    }

    @Test
    fun motionCountWithoutWeightsIsKept() {
        // Drops motionWeight and rebuilds the extras with only motionCount 2. Following
        // pushFrames' rule of one frame for "face found and ready" plus one per motion, that gives
        // 1 + 2 = 3 frames.
        val face = startCheck { it.removeExtra("motionWeight"); BASFaceConfig("{\"motionCount\":2}").putExtras(it) }
        assertEquals(3, pushFrames(face))
        assertEquals("1", answerOf(face).getJSONObject("data").getString("resultCode"))
    }
}
