/*
 * Tests the page's photo calls and the web view's file input against MainActivity. Every camera,
 * ID-card camera or album is answered by replaying a result into MainActivity through its shadow
 * rather than by running it. Each test sends a call, pops the activity MainActivity started for a
 * result, and feeds back a file path or URI. Pictures reach the page as acceptMultiImages messages
 * holding a base64 JPEG data URL. File-input picks reach the ValueCallback handed to
 * onShowFileChooser. Dialog choices are clicks on the latest AlertDialog's rows: row 0 takes a
 * photo, row 1 opens the album.
 */
package com.icbc.axa.framework

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.appcompat.app.AlertDialog
import cc.ibooker.zcameralib.TakePictureActivity
import com.liverloop.idcardcamera.camera.CameraActivity
import com.liverloop.idcardcamera.camera.IDCardCamera
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.ui.MatisseActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Base64
import java.util.Random
import javax.imageio.ImageIO

/**
 * Jobs 8 (photo: `camera`, `getOriginalImage`) and 10 (the page's file input): the camera, ID-card
 * camera and album stand-ins are answered the way they answer the app, and the pictures reach the page.
 */
@RunWith(RobolectricTestRunner::class)
class FilePhotoTest {
    private lateinit var page: Page

    /**
     * Runs before every test, so page is open and permissions are granted before any call is sent.
     */
    @Before
    fun openPage() {
        page = Page.open()
        Page.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Job 8: isOCR opens the ID-card camera, isCamera the camera; the picture goes to acceptMultiImages. */
    @Test
    fun cameraPicturesAreSentToThePage() {
        val card = jpeg("card.jpg", 40, 30)
        // isOCR with option "0" opens the ID-card camera. That camera answers with
        // IDCardCamera.RESULT_CODE rather than RESULT_OK.
        page.send("camera", photoOptions(isOCR = true).put("option", "0").toString())
        val idCamera = started(CameraActivity::class.java)
        shadow().receiveResult(idCamera.intent, IDCardCamera.RESULT_CODE, Intent().putExtra(IDCardCamera.IMAGE_PATH, card.path))
        assertImage(page.lastMessage()!!, 40, 30, count = 1)

        val photo = jpeg("photo.jpg", 24, 48)
        page.send("getOriginalImage", photoOptions(isCamera = true).toString())
        val camera = started(TakePictureActivity::class.java)
        // The camera is started with request 7002. The album uses 5003.
        assertEquals(7002, camera.requestCode)
        // The camera hands back the picture's path as filePath, along with a message of "success".
        shadow().receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("filePath", photo.path).putExtra("message", "success"))
        assertImage(page.lastMessage()!!, 24, 48, count = 1)
    }

    /** Job 8: a picture over 2 MB is sent compressed to about 1 MB, still looking like the picture. */
    @Test
    fun largePictureIsSentWithoutLosingItsLook() {
        val random = Random(7)
        // A 1400x1400 diagonal gradient with seeded random noise. The large file is the same on
        // every run.
        val image = BufferedImage(1400, 1400, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 1400) for (y in 0 until 1400) image.setRGB(x, y, ((x + y) / 14 + random.nextInt(40)) * 0x10101 + random.nextInt(40))
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "large.png")
        ImageIO.write(image, "png", picture)
        page.send("camera", photoOptions().put("isMultiple", false).toString())
        // Even with isMultiple false, a dialog asks first. Row 1 opens the album.
        chooseInDialog(1)
        shadow().receiveResult(started(MatisseActivity::class.java).intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(picture.path)))
        // The message's data is itself a JSON string, so it is parsed a second time.
        val data = JSONObject(page.lastMessage()!!.getString("data")).getString("image")
        // The MIME decoder accepts line breaks inside the base64, which the basic decoder rejects.
        val sent = ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(data.substringAfter(","))))
        // the sent picture's green values differ from the picture's by less than 4 on average
        var diff = 0L
        // shr 8 and 0xff keeps the green channel. Absolute differences are summed over all
        // 1,960,000 pixels.
        for (x in 0 until 1400) for (y in 0 until 1400) diff += Math.abs((sent.getRGB(x, y) shr 8 and 0xff) - (image.getRGB(x, y) shr 8 and 0xff))
        // Integer mean: a total of 7,840,000 gives exactly 4 and fails.
        assertTrue(diff / (1400 * 1400) < 4)
    }

    /** Job 8: the take-photo/album dialog, album with two pictures: each is sent once the page took the one before. */
    @Test
    fun albumPicturesAreSentOneByOne() {
        val first = jpeg("a.jpg", 30, 20)
        val second = jpeg("b.jpg", 16, 16)
        page.send("camera", photoOptions().put("isMultiple", true).put("count", 2).toString())
        chooseInDialog(1)
        val album = started(MatisseActivity::class.java)
        assertEquals(5003, album.requestCode)
        shadow().receiveResult(album.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(first.path, second.path)))

        // After the album result, only the first picture has been sent.
        val one = page.lastMessage()!!
        assertImage(one, 30, 20, count = 2)
        // Replying to a message releases the next picture.
        page.reply(one, "")
        val two = page.lastMessage()!!
        assertImage(two, 16, 16, count = 2)
        page.reply(two, "")
        // After the last reply nothing new is sent, so the last message is still the second
        // picture.
        assertEquals(two.toString(), page.lastMessage().toString())
    }

    /** Job 8: the dialog cancelled or the camera left without a picture answers code 0. */
    @Test
    fun cancelledPhotoAnswersCodeZero() {
        val dialogCall = page.send("camera", photoOptions().put("isMultiple", false).toString())
        // The dialog itself is cancelled instead of a row being chosen. Idling lets its cancel
        // handling run.
        latestDialog().cancel()
        Page.idle()
        assertEquals("0", page.answer(dialogCall)!!.getString("code"))

        val cameraCall = page.send("camera", photoOptions(isCamera = true).toString())
        shadow().receiveResult(started(TakePictureActivity::class.java).intent, Activity.RESULT_CANCELED, null)
        assertEquals("0", page.answer(cameraCall)!!.getString("code"))
    }

    /** Job 10: the page's file input: a photo taken or a picture from the album is handed to its callback. */
    @Test
    fun pageFileInputGetsThePhotoOrAlbumPicture() {
        // Each callback call appends one entry, null when the callback got null, so the list's
        // size counts answers.
        val received = ArrayList<List<Uri>?>()
        val photo = jpeg("input.jpg", 8, 8)
        showFileChooser(received)
        chooseInDialog(0)
        val camera = started(TakePictureActivity::class.java)
        shadow().receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("filePath", photo.path).putExtra("message", "success"))
        // A photo from the camera reaches the input as the file URI of its path.
        assertEquals(listOf(Uri.fromFile(photo)), received.single())

        val picked = Uri.parse("content://media/external/images/media/12")
        showFileChooser(received)
        chooseInDialog(1)
        val album = started(MatisseActivity::class.java)
        shadow().receiveResult(album.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, arrayListOf(picked)))
        assertEquals(listOf(picked), received[1])
    }

    /** Job 10: the dialog cancelled, or the camera left without a picture, hands null to the page. */
    @Test
    fun pageFileInputGetsNullOnCancel() {
        val received = ArrayList<List<Uri>?>()
        showFileChooser(received)
        latestDialog().cancel()
        Page.idle()
        assertEquals(1, received.size)
        assertNull(received[0])

        showFileChooser(received)
        chooseInDialog(0)
        shadow().receiveResult(started(TakePictureActivity::class.java).intent, Activity.RESULT_CANCELED, null)
        assertEquals(2, received.size)
        assertNull(received[1])
    }

    private fun shadow(): ShadowActivity = shadowOf(page.activity)

    private fun photoOptions(isOCR: Boolean = false, isCamera: Boolean = false) =
        JSONObject().put("isOCR", isOCR).put("isCamera", isCamera)

    private fun started(activity: Class<*>): ShadowActivity.IntentForResult {
        // Pops the next activity started for a result and fails if its class differs from the
        // expected one.
        val started = shadow().nextStartedActivityForResult
        assertEquals(activity.name, started.intent.component!!.className)
        return started
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun chooseInDialog(item: Int) {
        // Clicks a row with no view, passing the row as both position and id, which reaches the
        // dialog's item click listener.
        latestDialog().listView.performItemClick(null, item, item.toLong())
        Page.idle()
    }

    private fun showFileChooser(received: MutableList<List<Uri>?>) {
        // The chrome client MainActivity set on the page's web view.
        val client = shadowOf(page.web).webChromeClient!!
        // ImageInput stands for an input that accepts images and picks one file.
        client.onShowFileChooser(page.web, ValueCallback<Array<Uri>?> { received.add(it?.toList()) }, ImageInput)
        Page.idle()
    }

    /** A native call of the page's acceptMultiImages with the picture of the given size. */
    private fun assertImage(message: JSONObject, width: Int, height: Int, count: Int) {
        assertEquals("acceptMultiImages", message.getString("handlerName"))
        val data = JSONObject(message.getString("data"))
        assertEquals(count, data.getInt("count"))
        val image = data.getString("image")
        assertTrue(image.startsWith("data:image/jpg;base64,"))
        val bytes = Base64.getMimeDecoder().decode(image.substringAfter(","))
        val picture = ImageIO.read(ByteArrayInputStream(bytes))
        // Width and height are compared as a pair, so a failure shows both.
        assertEquals(width to height, picture.width to picture.height)
    }

    private fun jpeg(name: String, width: Int, height: Int): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // An all-black picture. Only its dimensions are ever checked.
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
        return file
    }

    /** What the web view hands to onShowFileChooser for a file input that accepts images. */
    private object ImageInput : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }
}
