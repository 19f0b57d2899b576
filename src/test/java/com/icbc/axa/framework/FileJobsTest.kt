package com.icbc.axa.framework

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.ui.MatisseActivity
import com.zlylib.fileselectorlib.ui.FileSelectorActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.Base64
import kotlin.random.Random

/**
 * Jobs 9 (file pick), 12 (e-mail), 13 (save image) and 14 (pdf download), with the pdf size limit
 * and the download folder check.
 */
@RunWith(RobolectricTestRunner::class)
class FileJobsTest {
    private var downloader = false

    @After
    fun releaseDownloader() {
        if (downloader) FileDownloader.getImpl().unBindService() // the next test binds its own service
    }

    /** Job 9: chooseFile "video" (album) and "pdf" (file selector) answer the picked file as a data URL. */
    @Test
    fun chooseFileAnswersThePickedFileAsDataUrl() {
        val page = openWithStorage()
        val video = file("clip.mp4", 3000)
        var call = page.send("chooseFile", "video")
        // 6009 is the album's request code for chooseFile; the pdf selector uses 7001.
        pick(page, MatisseActivity::class.java, 6009, video)
        var data = poll { page.answer(call) }.getJSONObject("data")
        assertEquals("clip.mp4", data.getString("fileName"))
        assertEquals("data:video/mp4;base64," + base64(video), data.getString("base64"))

        val pdf = file("policy.pdf", 3000)
        call = page.send("chooseFile", "pdf")
        data = pickPdf(page, call, pdf).getJSONObject("data")
        assertEquals("policy.pdf", data.getString("fileName"))
        assertEquals("data:application/pdf;base64," + base64(pdf), data.getString("base64"))
    }

    /** Rule: newChooseFile's limitSize (MB): a bigger pdf answers code 0, a smaller one comes back. */
    @Test
    fun newChooseFileHonoursLimitSize() {
        val page = openWithStorage()
        val options = JSONObject().put("fileType", "pdf").put("limitSize", 2).toString()
        // 3 * MB is 3,145,728 bytes, over the limit of 2 MB (2,097,152 bytes), so this pick is
        // refused.
        val big = pickPdf(page, page.send("newChooseFile", options), file("big.pdf", 3 * MB))
        assertEquals("0", big.getString("code"))
        assertEquals(page.activity.getString(R.string.choose_file_big_fail), big.getString("message"))

        // 3 * MB / 2 is 1,572,864 bytes, under the 2 MB limit, so this pick comes back.
        val small = file("small.pdf", 3 * MB / 2)
        val data = pickPdf(page, page.send("newChooseFile", options), small).getJSONObject("data")
        assertEquals("small.pdf", data.getString("fileName"))
        assertEquals("data:application/pdf;base64," + base64(small), data.getString("base64"))
    }

    /** Job 9: a file of an unsupported type, or a picker closed without a choice, answers code 0. */
    @Test
    fun unsupportedOrCancelledPickAnswersCodeZero() {
        val page = openWithStorage()
        val call = page.send("chooseFile", "video")
        // The album answers with a path ending in .avi, a type chooseFile does not take.
        shadowOf(page.activity).receiveResult(started(page, MatisseActivity::class.java, 6009).intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(file("clip.avi", 3000).path)))
        assertEquals("0", poll { page.answer(call) }.getString("code"))

        val cancelled = page.send("newChooseFile", JSONObject().put("fileType", "pdf").put("limitSize", 5).toString())
        shadowOf(page.activity).receiveResult(started(page, FileSelectorActivity::class.java, 7001).intent, Activity.RESULT_CANCELED, null)
        // No poll here: a cancelled pick is expected to answer as soon as the result arrives.
        assertEquals("0", page.answer(cancelled)!!.getString("code"))
    }

    /** Job 14: downloadPdf saves the file under the external cache's download/ and answers success. */
    @Test
    fun downloadPdfSavesTheFile() {
        downloaderServiceRuns()
        val page = Page.open()
        FakeWeb.serve("https://files.example/doc/policy.pdf", POLICY)
        val call = page.send("downloadPdf", JSONObject().put("pdfName", "policy.pdf").put("downLodURL", "https://files.example/doc/policy.pdf").toString())
        // Polled because the download runs on FileDownloader's threads, not on the main looper.
        assertEquals("1", poll { page.answer(call) }.getString("code"))
        assertEquals(POLICY, File(page.activity.externalCacheDir, "download/policy.pdf").readText())
    }

    /** Rule: a pdfName whose path leaves the download folder is refused. */
    @Test
    fun downloadPdfRefusesANameOutsideTheDownloadFolder() {
        // The download service is never bound here: the name is expected to be refused before any
        // download starts.
        val page = Page.open()
        FakeWeb.serve("https://files.example/doc/policy.pdf", POLICY)
        val answer = page.call("downloadPdf", JSONObject().put("pdfName", "../policy.pdf").put("downLodURL", "https://files.example/doc/policy.pdf").toString())
        assertEquals("0", answer!!.getString("code"))
        // "../policy.pdf" resolves one level above download/, which is the external cache itself;
        // nothing may land there.
        assertFalse(File(page.activity.externalCacheDir, "policy.pdf").exists())
    }

    /** Job 12: pushEmail mails the pdf downloadPdf saved, or the file fetched from fileURL. */
    @Test
    fun pushEmailAttachesTheDownloadedPdfOrTheFetchedFile() {
        downloaderServiceRuns()
        val page = Page.open()
        FakeWeb.serve("https://files.example/doc/policy.pdf", POLICY)
        FakeWeb.serve("https://files.example/doc/notice.pdf", NOTICE)
        val download = page.send("downloadPdf", JSONObject().put("pdfName", "policy.pdf").put("downLodURL", "https://files.example/doc/policy.pdf").toString())
        // The download must finish first: pushEmail with no argument mails the pdf downloadPdf
        // saved.
        poll { page.answer(download) }
        page.send("pushEmail", "")
        assertMailAttaches(shadowOf(page.activity).nextStartedActivity, File(page.activity.externalCacheDir, "download/policy.pdf"))

        page.send("pushEmail", JSONObject().put("fileURL", "https://files.example/doc/notice.pdf").toString())
        // Polled because the file at fileURL is fetched first; the chooser starts only after that.
        val mail = poll { shadowOf(page.activity).nextStartedActivity }
        // The fetched file may sit in a subfolder of download/; single() also requires that
        // exactly one notice.pdf exists.
        val fetched = File(page.activity.externalCacheDir, "download").walk().single { it.name == "notice.pdf" }
        assertEquals(NOTICE, fetched.readText())
        assertMailAttaches(mail, fetched)
    }

    /** Job 13: downloadImage adds the picture to the album (MediaStore); a failed write answers code 0. */
    @Test
    fun downloadImageAddsThePictureToTheAlbum() {
        val page = Page.open()
        Page.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val resolver = shadowOf(page.activity.contentResolver)
        val picture = ByteArrayOutputStream()
        // Robolectric's resolver, no media provider: inserts answer <uri>/1, <uri>/2, ...
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/1"), picture)
        val image = JSONObject().put("imgBase64", Base64.getEncoder().encodeToString(jpeg())).toString()
        assertEquals("1", page.call("downloadImage", image)!!.getString("code"))
        val values = resolver.insertStatements.single().contentValues
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.insertStatements.single().uri)
        // The input is a JPEG, yet the row is expected to be written as image/png.
        assertEquals("image/png", values.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertTrue(picture.size() > 0)

        // The second insert gets .../media/2, and every write to it throws, so the save fails and
        // answers code 0.
        resolver.registerOutputStream(Uri.parse("content://media/external/images/media/2"), object : OutputStream() {
            override fun write(b: Int) = throw IOException("no space left")
        })
        assertEquals("0", page.call("downloadImage", image)!!.getString("code"))
        assertEquals("0", page.call("downloadImage", "{}")!!.getString("code")) // no image: a failure, not a crash
    }

    private fun openWithStorage(): Page {
        val page = Page.open()
        Page.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return page
    }

    private fun started(page: Page, activity: Class<*>, requestCode: Int): ShadowActivity.IntentForResult {
        val started = shadowOf(page.activity).nextStartedActivityForResult
        // Checks that the right picker was started, not just any activity.
        assertEquals(activity.name, started.intent.component!!.className)
        assertEquals(requestCode, started.requestCode)
        return started
    }

    /** The file selector (request 7001) answers [pdf]; returns the page's answer to [call]. */
    private fun pickPdf(page: Page, call: String, pdf: File): JSONObject {
        pick(page, FileSelectorActivity::class.java, 7001, pdf)
        return poll { page.answer(call) }
    }

    /** The [picker] MainActivity started opens the system's content picker, which answers [file] as content; its answer goes back. */
    private fun <T : Activity> pick(page: Page, picker: Class<T>, requestCode: Int, file: File) {
        val started = started(page, picker, requestCode)
        // The document id is the file's name; the shadow resolver serves the file's bytes for this
        // uri.
        val uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + file.name)
        shadowOf(page.activity.contentResolver).registerInputStream(uri, file.inputStream())
        // The real picker runs with the intent MainActivity gave it; it starts the system picker,
        // which is answered here with the uri.
        val standIn = shadowOf(Robolectric.buildActivity(picker, started.intent).setup().get())
        standIn.receiveResult(standIn.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Hands the picker's own result code and intent back to MainActivity, as if the picker had
        // finished.
        shadowOf(page.activity).receiveResult(started.intent, standIn.resultCode, standIn.resultIntent)
    }

    /** A chooser wrapping the mail (ACTION_SEND) with [file] attached through the app's FileProvider. */
    private fun assertMailAttaches(chooser: Intent, file: File) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The expected uri is built through the same authority, so it equals the one the app put
        // in EXTRA_STREAM.
        val attached = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.icbc.axa.framework.fileprovider", file)
        assertEquals(attached, mail.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /**
     * FileDownloader binds its download service, which the manifest declares in its own process
     * (":filedownloader"). Robolectric starts no service on a bind: the test starts it and hands its
     * binder over, as Android does. One JVM holds both "processes" here, and the service points
     * FileDownloader's message flow at itself: it is pointed back at the app side's receiver.
     */
    private fun downloaderServiceRuns() {
        val app = RuntimeEnvironment.getApplication()
        val name = ComponentName(app, FileDownloadService.SeparateProcessService::class.java)
        // Throws NameNotFoundException when the manifest does not declare the service, so the test
        // fails here instead of binding it.
        app.packageManager.getServiceInfo(name, 0) // Android binds only a declared service
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        // Must come after create(): creating the service points the message flow at itself, and
        // this points it back at the app side.
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(Intent().setComponent(name)))
        downloader = true
    }

    /** Waits for work on other threads (and the main looper's delayed posts) to give [result]. */
    private fun <T> poll(result: () -> T?): T {
        // At most 100 rounds of 50 ms sleep plus 50 ms of looper time, about 5 s, then one last
        // try.
        repeat(100) {
            result()?.let { return it }
            Thread.sleep(50)
            // Advances the main looper's clock, so delayed posts run and not only the ones already
            // due.
            Page.idleFor(50)
        }
        // Still null after all rounds: the !! fails the test here.
        return result()!!
    }

    private fun file(name: String, size: Int): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // Seeded with the size, so a given size gives the same bytes on every run; random bytes
        // make the base64 check cover the whole file.
        file.writeBytes(Random(size).nextBytes(size))
        return file
    }

    private fun base64(file: File) = Base64.getEncoder().encodeToString(file.readBytes())

    private fun jpeg(): ByteArray {
        val out = ByteArrayOutputStream()
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(20, 10, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out)
        return out.toByteArray()
    }

    private companion object {
        /**
         * 1,048,576 bytes.
         */
        const val MB = 1024 * 1024
        /**
         * The two contents differ, so readText tells which file was saved or attached.
         */
        const val POLICY = "%PDF-1.4 policy of the insured"
        const val NOTICE = "%PDF-1.4 notice to the agent"
    }
}
