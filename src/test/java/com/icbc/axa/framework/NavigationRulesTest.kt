/*
 * Checks the decisions behind the update check and the title bar: which server versions show an
 * update dialog and when it is forced, how the back key walks the web history or leaves the app,
 * and which share items the menu shows for a channel. The tests reuse NavigationJobsTest's served
 * version URL, its click and its dialog wait, and drive the page through Page's handler calls. The
 * share test also checks that the outcome of a share comes back later as the answer to the
 * layoutHeader call that set up the menu.
 */
package com.icbc.axa.framework

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.icbc.axa.framework.NavigationJobsTest.Companion.VERSION_URL
import com.icbc.axa.framework.NavigationJobsTest.Companion.awaitUpdateDialog
import com.icbc.axa.framework.NavigationJobsTest.Companion.click
import com.icbc.axa.framework.activity.MainActivity
import com.icbc.axa.framework.view.CustomDialog
import com.icbc.axa.framework.wechat.ShareActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The rules under jobs 2 and 7: version comparison, forced update, back key, share channels of the menu. */
@RunWith(RobolectricTestRunner::class)
class NavigationRulesTest {

    @After
    fun forgetVersion() {
        // FakeWeb's served pages are shared between tests, so the version page is dropped after
        // each one.
        FakeWeb.pages.remove(VERSION_URL)
    }

    @Test
    fun onlyANewerVersionShowsTheUpdateDialogWhichIsForcedWhenAsked() {
        // the app's versionCode is 1: the same version is no update
        FakeWeb.serve(VERSION_URL, """{"androidVersion":"1","androidIsUpdate":"1","androidUrl":"https://download.example/app.apk"}""")
        Page.open()
        awaitVersionAnswer()
        // Version "1" equals the versionCode, so even with androidIsUpdate "1" no CustomDialog
        // appears.
        assertFalse(ShadowDialog.getLatestDialog() is CustomDialog)

        FakeWeb.serve(VERSION_URL, """{"androidVersion":"3","androidIsUpdate":"1","androidUrl":"https://download.example/app.apk"}""")
        val page = Page.open()
        val dialog = awaitUpdateDialog()
        assertEquals(page.activity.getString(R.string.new_version_tips), dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        // Version "3" with androidIsUpdate "1" gives the forced form: no cancel, no outside touch,
        // no negative button and the new_version_tips text.
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_negative).visibility)
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals("https://download.example/app.apk", shadowOf(page.activity).nextStartedActivity.dataString)
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // a forced update keeps the app blocked
    }

    @Test
    fun backKeyFollowsTheHistorySkippingSharedEntriesAndPressedTwiceExits() {
        val page = Page.open()
        val web = shadowOf(page.web)
        // History: home, product?sharedEnter=1, detail (current).
        web.pushEntryToHistory("https://mcp.portal.example/mcp-as/react/home")
        web.pushEntryToHistory("https://mcp.portal.example/mcp-as/react/product?sharedEnter=1")
        web.pushEntryToHistory("https://mcp.portal.example/mcp-as/react/detail")
        pressBack(page.activity)
        // One press takes two goBack calls, skipping the entry marked sharedEnter=1 and landing on
        // home.
        assertEquals(2, web.goBackInvocations)
        assertEquals("https://mcp.portal.example/mcp-as/react/home", page.web.url)

        web.pushEntryToHistory("https://mcp.portal.example/mcp-as/react/list")
        pressBack(page.activity)
        // From list a single goBack suffices, bringing the count from 2 to 3.
        assertEquals(3, web.goBackInvocations)
        assertEquals("https://mcp.portal.example/mcp-as/react/home", page.web.url)

        // The first press with no history only shows the exit toast; the second press finishes the
        // activity.
        pressBack(page.activity) // nothing left to go back to
        assertEquals(page.activity.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast())
        assertFalse(page.activity.isFinishing)
        pressBack(page.activity)
        assertTrue(page.activity.isFinishing)
    }

    @Test
    fun backKeyFinishesAChildPageAtItsStart() {
        val chat = "https://mcp.portal.example/webchat/client/toChat?id=7"
        val child = Page.open(childIntent(chat))
        shadowOf(child.web).pushEntryToHistory(chat)
        shadowOf(child.web).pushEntryToHistory("https://mcp.portal.example/webchat/client/policy")
        pressBack(child.activity)
        // This child page finishes on back although its history has two entries, and goBack is
        // never called.
        assertTrue(child.activity.isFinishing)
        assertEquals(0, shadowOf(child.web).goBackInvocations)

        val other = Page.open(childIntent("https://mcp.portal.example/mcp-as/react/news"))
        pressBack(other.activity)
        assertTrue(other.activity.isFinishing)
        // A child page finishes at once, with no exit toast.
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun shareChannelsChooseTheMenuItemsAndATapHandsTheShareOn() {
        val page = Page.open()
        val friend = page.activity.layoutMenuShareFriend!!
        val timeline = page.activity.layoutMenuShareTimeline!!
        // Renders the two items' visibility as "friend timeline", for example "true false" when
        // only the friend item shows.
        val shown = { "${friend.visibility == View.VISIBLE} ${timeline.visibility == View.VISIBLE}" }
        // Channel 0 shows both items, 1 only the friend item, 2 only the timeline item, and 5
        // neither.
        mapOf(0 to "true true", 1 to "true false", 2 to "false true", 5 to "false false").forEach { (channel, items) ->
            page.call("layoutHeader", shareMenu(channel))
            assertEquals("channel $channel", items, shown())
        }
        page.call("layoutHeader", shareMenu(0))
        // Sharing set with show false, or a "more" without "share", hides both items, even after a
        // visible menu.
        page.call("layoutHeader", shareMenu(0, show = false))
        assertEquals("false false", shown())
        page.call("layoutHeader", shareMenu(0))
        page.call("layoutHeader", header("{}"))
        assertEquals("false false", shown())

        // The layoutHeader call's callback id is kept, because the share result is answered under
        // that id.
        val id = page.send("layoutHeader", shareMenu(0))
        click(page.activity.rlMenu!!)
        // Without the share app's package installed, the tap closes the popup and starts nothing.
        click(friend) // WeChat is not installed
        assertFalse(page.activity.popWindowDialog!!.isShowing)
        assertNull(shadowOf(page.activity).nextStartedActivity)
        // At 1400 ms there is no answer yet; by 1500 ms the answer is code "0" with the
        // share_fail_nowechat message.
        Page.idleFor(1400)
        assertNull(page.answer(id))
        Page.idleFor(100)
        assertEquals("0", page.answer(id)!!.getString("code"))
        assertEquals(page.activity.getString(R.string.share_fail_nowechat), page.answer(id)!!.getString("message"))

        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        click(page.activity.rlMenu!!)
        click(timeline)
        val handed = shadowOf(page.activity).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, handed.component!!.className)
        // The timeline item hands share_type 2 to ShareActivity, and the menu's JSON, link
        // included, goes along as share_data.
        assertEquals(2, handed.getIntExtra("share_type", 0))
        assertEquals("https://mcp.portal.example/p/1", JSONObject(handed.getStringExtra("share_data")!!).getString("link"))
        Page.idleFor(1500)
        // After the hand-off, the same callback id is answered with code "1".
        assertEquals("1", page.answer(id)!!.getString("code"))
    }

    /**
     * Share settings with the given channel and visibility, wrapped in a layoutHeader call with
     * the back button shown and the close button hidden.
     */
    private fun shareMenu(channel: Int, show: Boolean = true) =
        header("""{"share":{"show":$show,"channel":$channel,"link":"https://mcp.portal.example/p/1","title":"产品"}}""")

    private fun header(more: String) =
        """{"headerShow":true,"back":{"show":true},"close":{"show":false},"more":$more}"""

    /**
     * Builds the extras that mark a MainActivity as a child page on the given URL.
     */
    private fun childIntent(url: String) =
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("is_child_page", true).putExtra("extra_url", url)

    /** The hardware back key, pressed and released. */
    private fun pressBack(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Idling runs the work the key handling posted, such as the toast or a history step.
        Page.idle()
    }

    /** Waits until the app has handled the answer of the version request (it logs it under "update"). */
    private fun awaitVersionAnswer() {
        repeat(100) {
            // The app logs the version response under the "update" tag; a message with
            // androidVersion means it has been handled, whether or not a dialog followed.
            if (ShadowLog.getLogsForTag("update").any { it.msg.contains("androidVersion") }) return
            Thread.sleep(50)
            Page.idle()
        }
        throw AssertionError("the version request got no answer")
    }
}
