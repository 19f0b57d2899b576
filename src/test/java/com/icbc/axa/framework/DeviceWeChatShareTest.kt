/*
 * Tests the page's two WeChat share calls, and the path WeChat's reply takes back, under
 * Robolectric. Before each test, a proxy IWXAPI goes into MainApplication.mIWXAPI. It records
 * every sendReq and reports WeChat as installed only once a test adds its package to the shadow
 * package manager. FakeWeb also serves a red PNG at THUMB. Each share test first sends its call
 * without WeChat, expecting no ShareActivity and a failure answer. It then installs the package,
 * runs the started ShareActivity through shareThrough until a request is recorded, and inspects
 * that one request. The reply test drives WXEntryActivity.onResp directly and reads the last
 * broadcast.
 */
package com.icbc.axa.framework

import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import com.icbc.axa.framework.activity.MainApplication
import com.icbc.axa.framework.wechat.ShareActivity
import com.icbc.axa.framework.wechat.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy

/**
 * Job 11: the page's shareWeChat / sharePDFToWechat start ShareActivity, which fetches the thumbnail and
 * hands the share request to WeChat through MainApplication.mIWXAPI (here a recording IWXAPI that sees
 * WeChat as installed when its package is); WXEntryActivity broadcasts WeChat's answer as share_result.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceWeChatShareTest {
    /**
     * A getter, so each read fetches the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Only the proxy's sendReq branch fills this list. JUnit builds a new test object for each
     * test method, so single() sees only the current test's requests.
     */
    private val sent = ArrayList<BaseReq>()

    @Before
    fun weChatApi() {
        // Dispatches on the method name. sendReq records the request. isWXAppInstalled asks the
        // package manager for WECHAT, and a missing package throws, which gives false.
        // getWXAppSupportAPI returns a fixed value. Any other method answers false if its return
        // type is boolean, and null otherwise.
        MainApplication.mIWXAPI = Proxy.newProxyInstance(
            IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)
        ) { _, method, args ->
            when (method.name) {
                "sendReq" -> sent.add(args[0] as BaseReq)
                "isWXAppInstalled" -> runCatching { app.packageManager.getPackageInfo(WECHAT, 0) }.isSuccess
                "getWXAppSupportAPI" -> 0x28000000
                else -> if (method.returnType == java.lang.Boolean.TYPE) false else null
            }
        } as IWXAPI
        // This must run before the thumbnail is served: Page's first use empties FakeWeb, so
        // serving THUMB any earlier would be wiped.
        Page.idle() // Page's first use empties FakeWeb
        val png = ByteArrayOutputStream()
        // A 200x200 source image. The web page test expects a thumbnail 100 pixels wide, so
        // ShareActivity is checked to shrink it by half.
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, png)
        FakeWeb.serve(THUMB, png.toByteArray())
    }

    /**
     * A bare PackageInfo holding only the package name is enough for getPackageInfo(WECHAT, 0) in
     * the proxy to succeed.
     */
    private fun installWeChat() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = WECHAT })

    /** Runs the ShareActivity the app started until it has handed its request to WeChat. */
    private fun shareThrough(page: Page): ShareActivity {
        // nextStartedActivity pops the intent, so each call consumes one started activity.
        val intent = shadowOf(page.activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, intent.component!!.className)
        val share = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
        // The thumbnail is fetched off the main thread, so this polls up to 100 times, 50 ms apart
        // (about 5 s), idling the main looper in between. Once a request is recorded, the
        // remaining rounds do nothing.
        repeat(100) { if (sent.isEmpty()) { Thread.sleep(50); Page.idle() } }
        return share
    }

    @Test
    fun sharesAWebPageOnlyWhenWeChatIsInstalled() {
        val page = Page.open()
        val share = """{"channel":2,"title":"Plan","link":"https://portal.example/plan","desc":"Our plan","imgUrl":"$THUMB"}"""

        // The answer is read only after the main looper has advanced 1500 ms.
        var id = page.send("shareWeChat", share)
        assertNull(shadowOf(page.activity).nextStartedActivity)
        Page.idleFor(1500)
        assertEquals("0", page.answer(id)!!.getString("code"))
        assertEquals(app.getString(R.string.share_fail_nowechat), page.answer(id)!!.getString("message"))

        installWeChat()
        id = page.send("shareWeChat", share)
        assertTrue(shareThrough(page).isFinishing)
        // single() also proves that exactly one request was sent, so the earlier attempt without
        // WeChat sent none.
        val req = sent.single() as SendMessageToWX.Req
        // Channel 2 in the page's JSON gives the timeline scene. The pdf test, which sends no
        // channel, gets WXSceneSession.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertEquals("https://portal.example/plan", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals("Plan", req.message.title)
        assertEquals("Our plan", req.message.description)
        val thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size)
        assertEquals(100, thumb.width)
        Page.idleFor(1500)
        // Code "1" after a real hand-off, against "0" when WeChat was missing.
        assertEquals("1", page.answer(id)!!.getString("code"))
    }

    @Test
    fun sharesTheDownloadedPdfToAFriendOnlyWhenWeChatIsInstalled() {
        val page = Page.open()
        // the pdf as downloadPdf leaves it
        page.activity.pdfFileName = "policy.pdf"
        // The file goes where downloadPdf leaves it: externalCacheDir/download/<pdfFileName>.
        File(page.activity.externalCacheDir, "download").apply { mkdirs() }.resolve("policy.pdf").writeText("%PDF-1.4 policy")
        val share = """{"title":"policy","desc":"Your policy","imgUrl":"$THUMB"}"""

        var id = page.send("sharePDFToWechat", share)
        assertNull(shadowOf(page.activity).nextStartedActivity)
        Page.idleFor(1500)
        // Without WeChat, the pdf share answers the share_fail message, while shareWeChat answers
        // share_fail_nowechat.
        assertEquals(app.getString(R.string.share_fail), page.answer(id)!!.getString("message"))

        installWeChat()
        id = page.send("sharePDFToWechat", share)
        shareThrough(page)
        val req = sent.single() as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals("policy.pdf", req.message.title)
        assertEquals("policy.pdf", req.message.mediaTagName)
        // filePath holds a content URI, not a plain path. Reading it through the content resolver
        // gives back the written text, so the file is handed over through a provider.
        val uri = Uri.parse((req.message.mediaObject as WXFileObject).filePath)
        assertEquals("content", uri.scheme)
        assertEquals("%PDF-1.4 policy", app.contentResolver.openInputStream(uri)!!.reader().readText())
        assertNotNull(req.message.thumbData)
        Page.idleFor(1500)
        assertEquals("1", page.answer(id)!!.getString("code"))
    }

    @Test
    fun broadcastsWeChatsAnswerAsShareResult() {
        // Each pair maps a WeChat error code to the JSON the broadcast must carry.
        for ((errCode, answer) in listOf(BaseResp.ErrCode.ERR_OK to """{"code":"1","msg":"分享成功"}""",
            BaseResp.ErrCode.ERR_USER_CANCEL to """{"code":"0","msg":"用户取消"}""")) {
            // A fresh WXEntryActivity for each code, since each one finishes after answering.
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            entry.onResp(SendMessageToWX.Resp().apply { this.errCode = errCode })
            val broadcast = shadowOf(app).broadcastIntents.last()
            assertEquals(WXEntryActivity.action, broadcast.action)
            // Both sides are parsed and serialised again, so spacing or escaping differences in
            // the Chinese messages do not matter.
            assertEquals(JSONObject(answer).toString(), JSONObject(broadcast.getStringExtra("share_result")!!).toString())
            assertTrue(entry.isFinishing)
        }
    }

    /**
     * WECHAT is the package name that both the proxy and installWeChat use. THUMB is served by
     * weChatApi before each test.
     */
    private companion object {
        const val WECHAT = "com.tencent.mm"
        const val THUMB = "https://img.example/thumb.png"
    }
}
