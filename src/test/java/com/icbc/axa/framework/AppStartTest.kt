package com.icbc.axa.framework

import android.view.View
import android.webkit.WebSettings
import com.icbc.axa.framework.activity.MainActivity
import com.icbc.axa.framework.activity.MainApplication
import com.icbc.axa.framework.activity.SplashActivity
import cn.jpush.android.api.JPushInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Job 1, and the README's start command: the host starts MainApplication and the launcher
 * SplashActivity; once the splash delay has passed, the activity on screen is printed with the URL
 * its web view loaded and the title-bar buttons that show.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsTheAppAtTheLoginPage() {
        // The host's application must be MainApplication, whose setup leaves the WeChat API and a
        // JPush registration ID in place before any activity starts.
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertNotNull(MainApplication.mIWXAPI)
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Lets the splash delay pass. Before that, the splash has neither finished nor started
        // MainActivity.
        Page.idleFor(800)
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // MainActivity is built from the very intent the splash started, so whatever that intent
        // carries reaches the page.
        val page = Page(Robolectric.buildActivity(MainActivity::class.java, next).setup())
        val url = shadowOf(page.web).lastLoadedUrl
        assertTrue(url.contains("/mcp-as/react/user?agentChannel=010"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.web.settings.mixedContentMode) // https pages load no http parts
        // A button counts as shown only when VISIBLE, so INVISIBLE and GONE both leave it out.
        val buttons = mapOf(
            "back" to page.activity.rlGoback, "close" to page.activity.rlClose, "home" to page.activity.rlHome,
            "search" to page.activity.rlSearch, "share" to page.activity.rlShare, "menu" to page.activity.rlMenu
        ).filterValues { it!!.visibility == View.VISIBLE }.keys
        println("On screen: ${page.activity.javaClass.simpleName}")
        println("Web view loaded: ${url.trim()}")
        println("Title-bar buttons shown: ${buttons.joinToString()}")
        assertEquals(setOf("menu"), buttons)
    }
}
