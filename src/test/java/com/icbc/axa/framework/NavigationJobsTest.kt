/*
 * Drives MainActivity and its neighbours under Robolectric to check the update check, the bridge's
 * navigation handlers, the load-error layout, the title bar, the settings screen and the picture
 * viewer. Each test opens a page through Page, calls native handlers by name with JSON data, and
 * asserts on the web view's shadow, the started intents, toasts and dialogs. Answers from the
 * network come from FakeWeb, whose served pages outlive a single test, so the version page is
 * removed after each one. The companion's click and awaitUpdateDialog are also used by
 * NavigationRulesTest.
 */
package com.icbc.axa.framework

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.TextView
import com.icbc.axa.framework.activity.MainActivity
import com.icbc.axa.framework.activity.SettingsActivity
import com.icbc.axa.framework.activity.ViewPictureActivity
import com.icbc.axa.framework.view.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 2 (update check), 6 (navigation), 7 (title bar and menu), 23 (settings), 24 (picture viewer). */
@RunWith(RobolectricTestRunner::class)
class NavigationJobsTest {

    @After
    fun forgetVersion() {
        // Without this, any later test that opens a page would get the update dialog from the
        // version left served here.
        FakeWeb.pages.remove(VERSION_URL)
    }

    @Test
    fun updateCheckShowsTheNewVersionAndUpdateOpensItsLink() {
        // Version "2" is above the app's versionCode of 1, so a dialog appears, and
        // androidIsUpdate "0" makes it optional rather than forced.
        FakeWeb.serve(VERSION_URL, """{"androidVersion":"2","androidIsUpdate":"0",""" +
                """"androidUpdateContent":"修复已知问题","androidUrl":"https://download.example/app.apk"}""")
        val page = Page.open()
        val dialog = awaitUpdateDialog()
        // The version request's form body, split on "&" with empty pieces dropped, must carry
        // exactly this one field.
        assertEquals(listOf("channel=E2"), FakeWeb.posted[VERSION_URL]!!.split("&").filter { it.isNotEmpty() })
        assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        // An optional update keeps the negative button and lets the dialog be cancelled; the
        // forced case in NavigationRulesTest checks the opposite.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_negative).visibility)
        assertTrue(shadowOf(dialog).isCancelable)

        // The positive button hands the download link to whatever app handles ACTION_VIEW.
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        val download = shadowOf(page.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://download.example/app.apk", download.dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing) // not forced: no new dialog
    }

    @Test
    fun navigationHandlersLoadPagesStartChildPagesAndTheBrowser() {
        val page = Page.open()
        val started = shadowOf(page.activity)
        // A portal path is loaded in the same web view, so no activity is started.
        page.call("direction", """{"path":"https://mcp.portal.example/mcp-as/react/product"}""")
        assertEquals("https://mcp.portal.example/mcp-as/react/product", shadowOf(page.web).lastLoadedUrl)
        assertNull(started.nextStartedActivity)

        val chat = "https://mcp.portal.example/webchat/client/toChat?id=7"
        // A chat link goes to a new MainActivity marked as a child page instead of the current web
        // view.
        page.call("direction", """{"path":"$chat"}""")
        assertChildPage(started.nextStartedActivity, chat)

        val news = "https://mcp.portal.example/mcp-as/react/news"
        page.call("directioForNewContainer", """{"url":"$news"}""")
        val child = started.nextStartedActivity
        assertChildPage(child, news)
        // Opening the started intent as its own page checks that the child loads the URL it was
        // given.
        assertEquals(news, shadowOf(Page.open(child).web).lastLoadedUrl)

        page.call("openBroswer", """{"url":"https://www.example.com/about"}""")
        val browser = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.example.com/about", browser.dataString)

        val refused = page.activity.getString(R.string.link_is_illegal)
        // A javascript: scheme is refused with code "0" and the link_is_illegal text as message;
        // openBroswer likewise refuses ftp:, and neither starts anything.
        val direction = page.call("direction", """{"path":"javascript:alert(1)"}""")!!
        assertEquals("0", direction.getString("code"))
        assertEquals(refused, direction.getString("message"))
        assertEquals("0", page.call("openBroswer", """{"url":"ftp://files.example/a.pdf"}""")!!.getString("code"))
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun onlyAFailedPageNotAFailedImageShowsTheErrorLayout() {
        val page = Page.open()
        // Builds a load error for the same image URL; only isForMainFrame differs between the two
        // calls below.
        fun fail(mainFrame: Boolean) = shadowOf(page.web).webViewClient.onReceivedError(page.web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://mcp.portal.example/mcp-as/react/logo.png")
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // A failed sub-resource leaves the error layout hidden; only a main-frame failure shows
        // it.
        fail(mainFrame = false)
        assertEquals(View.GONE, page.activity.layoutLoadingError!!.visibility)
        fail(mainFrame = true)
        assertEquals(View.VISIBLE, page.activity.layoutLoadingError!!.visibility)
    }

    @Test
    fun layoutHeaderSetsTheTitleBarAndItsButtonsAct() {
        val page = Page.open()
        val activity = page.activity
        val back = "https://mcp.portal.example/mcp-as/react/list"
        val home = "https://mcp.portal.example/mcp-as/react/home?x"
        // With a close link given, the home button is shown in place of the close button, as the
        // asserts below check.
        page.call("layoutHeader", """{"headerShow":true,"back":{"show":true,"link":"$back"},""" +
                """"close":{"show":true,"link":"$home"},"more":{"setting":{"show":true}}}""")
        assertEquals(View.VISIBLE, activity.rlTitle!!.visibility)
        assertEquals(View.VISIBLE, activity.rlGoback!!.visibility)
        assertEquals(View.VISIBLE, activity.rlHome!!.visibility)
        assertEquals(View.GONE, activity.rlClose!!.visibility)
        assertEquals(View.VISIBLE, activity.layoutMenuSetting!!.visibility)

        // Back and home each load the link passed for them in layoutHeader.
        click(activity.rlGoback!!)
        assertEquals(back, shadowOf(page.web).lastLoadedUrl)
        click(activity.rlHome!!)
        assertEquals(home, shadowOf(page.web).lastLoadedUrl)
        click(activity.btnRefresh!!)
        assertEquals(1, shadowOf(page.web).reloadInvocations)
        click(activity.rlMenu!!)
        assertTrue(activity.popWindowDialog!!.isShowing)
        // rlClose is GONE here, but performClick still runs its listener.
        click(activity.rlClose!!) // no history on the first page: first step of leaving the app
        assertEquals(activity.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // headerShow false hides the whole bar, and a "more" without "setting" hides the settings
        // menu item.
        page.call("layoutHeader", """{"headerShow":false,"back":{"show":true},"close":{"show":true},"more":{}}""")
        assertEquals(View.GONE, activity.rlTitle!!.visibility)
        assertEquals(View.GONE, activity.layoutMenuSetting!!.visibility)
    }

    @Test
    fun settingsShowsTheVersionOpensTheFestivalPageAndMailsTheNewestLog() {
        val page = Page.open()
        page.call("layoutHeader", """{"headerShow":true,"back":{"show":false},"close":{"show":false},""" +
                """"more":{"setting":{"show":true}}}""")
        click(page.activity.rlMenu!!)
        click(page.activity.layoutMenuSetting!!)
        val next = shadowOf(page.activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, next.component!!.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, next).setup().get()
        // The settings screen shows the version name with a leading "V".
        assertEquals("V1.0.0", settings.findViewById<TextView>(R.id.tv_version_name).text.toString())

        click(settings.findViewById(R.id.rl_festival))
        val festival = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, festival.component!!.className)
        assertTrue(festival.getBooleanExtra("is_child_page", false))
        // The festival page opens as a child MainActivity; only the URL prefix is checked because
        // its query part is not fixed here.
        assertTrue(festival.getStringExtra("extra_url")!!.startsWith("https://portal.insurer.example/mcp-as/react/setDay?"))

        click(settings.findViewById(R.id.layout_feedback))
        // With an empty logs folder, feedback only shows a toast and starts nothing.
        assertEquals(settings.getString(R.string.no_log_file), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(settings).nextStartedActivity)

        val logs = settings.getExternalFilesDir("logs")!!
        // Timestamps 1e9, 2e9 and 3e9 ms: notes.txt is the newest file but not a .log, so
        // crash-new.log (2e9) has to be picked.
        File(logs, "crash-old.log").apply { writeText("old crash"); setLastModified(1_000_000_000L) }
        File(logs, "crash-new.log").apply { writeText("new crash"); setLastModified(2_000_000_000L) }
        File(logs, "notes.txt").apply { writeText("not a log"); setLastModified(3_000_000_000L) }
        click(settings.findViewById(R.id.layout_feedback))
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent, which carries the log's name as subject and a
        // FileProvider URI as stream.
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("crash-new.log", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val attached = mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("${settings.packageName}.fileprovider", attached.authority)
        assertTrue(attached.path!!.endsWith("/logs/crash-new.log"))
    }

    @Test
    fun pictureViewerOpensAndItsCloseButtonFinishesIt() {
        val viewer = Robolectric.buildActivity(ViewPictureActivity::class.java).setup().get()
        assertFalse(viewer.isFinishing)
        click(viewer.findViewById(R.id.layout_close))
        assertTrue(viewer.isFinishing)
    }

    /**
     * Checks the three things that make an intent a child page: the MainActivity component,
     * is_child_page true and extra_url equal to the URL.
     */
    private fun assertChildPage(intent: Intent, url: String) {
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("is_child_page", false))
        assertEquals(url, intent.getStringExtra("extra_url"))
    }

    companion object {
        const val VERSION_URL =
            "https://api.vendor.example/mcp-as/mcp/out/outweb/OutServiceController/getAppVersion"

        /** Taps a view the way a finger does (ButterKnife's click listeners accept one tap per looper turn). */
        fun click(view: View?) {
            view!!.performClick()
            Page.idle()
        }

        /** Waits for Volley's answer to the version request and returns the update dialog it shows. */
        fun awaitUpdateDialog(): Dialog {
            // Up to 100 rounds of 50 ms, about 5 s: the sleep lets the background request finish,
            // and idling the main looper lets its response reach the activity and show the dialog.
            repeat(100) {
                val dialog = ShadowDialog.getLatestDialog()
                if (dialog is CustomDialog && dialog.isShowing) return dialog
                Thread.sleep(50)
                Page.idle()
            }
            throw AssertionError("no update dialog")
        }
    }
}
