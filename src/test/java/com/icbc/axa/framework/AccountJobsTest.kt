package com.icbc.axa.framework

import android.content.Context
import android.content.ContextWrapper
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.provider.Settings
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.icbc.axa.framework.activity.MainActivity
import com.icbc.axa.framework.activity.SettingsActivity
import com.mivinia.common_module.utils.AESUtil
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.util.ReflectionHelpers

/**
 * Jobs 3 (storage), 4 (login, logout), 5 (remembered account), 20 (fingerprint), 22 (test handler) and
 * 25 (background notice), with the AES rule under storage and the fingerprint result codes.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val config get() = app.getSharedPreferences("app_config", Context.MODE_PRIVATE)
    private val jpush get() = app.getSharedPreferences(JPushInterface.PREFS, Context.MODE_PRIVATE)
    private val login = JSONObject().put("resultCode", "1").put(
        "responseObject", JSONObject().put(
            "data", JSONObject().put("agentCode", "A0001").put("passwd", "pw-9").put("accountId", "acc-7")
                .put("salesAgencyCode", "S1").put("agentChannel", "010").put("accountType", "1")
                .put("phone", "13800000000").put("jpushTag", "north,gold")
        )
    ).toString()

    @Test
    fun storageSetsReadsAndClearsAValue() {
        val page = Page.open()
        assertEquals("1", page.call("setStorage", """{"key":"city","value":"Shanghai"}""")!!.getString("code"))
        assertEquals("Shanghai", page.call("getStorage", """{"key":"city"}""")!!.getString("data"))
        assertEquals("1", page.call("clearStorage", """{"key":"city"}""")!!.getString("code"))
        assertEquals("", page.call("getStorage", """{"key":"city"}""")!!.getString("data"))

        assertEquals("0", page.call("setStorage", """{"value":"Shanghai"}""")!!.getString("code"))
        assertEquals("0", page.call("getStorage", """{"key":""}""")!!.getString("code"))
        assertEquals("0", page.call("clearStorage", """{"key":""}""")!!.getString("code"))
    }

    @Test
    fun getStorageDecryptsAesTextAndFallsBackToTheRawValue() {
        val page = Page.open()
        page.call("loginResult", login)
        val stored = config.getString("agentCode", "")!!
        assertNotEquals("A0001", stored)
        assertNotEquals(stored, AESUtil.Encrypt("A0001")) // a fresh IV each time
        assertEquals("A0001", page.call("getStorage", """{"key":"agentCode"}""")!!.getString("data"))

        // Base64 that is not AES output, and plain text, come back as stored
        for (raw in listOf("QUJDREVGR0hJSktMTU5PUFFSU1RVVldY", "plain text")) {
            page.call("setStorage", JSONObject().put("key", "k").put("value", raw).toString())
            assertEquals(raw, page.call("getStorage", """{"key":"k"}""")!!.getString("data"))
        }

        // the key is this install's own, not the app's: another install (its data cleared) cannot read it
        app.getSharedPreferences("aes_key", Context.MODE_PRIVATE).edit().clear().commit()
        assertEquals("", AESUtil.Decrypt(stored))
    }

    @Test
    fun loginStoresTheUserAndLoginInfoReturnsIt() {
        // the app starts Sensors only when it has a server address; the test gives it one, sending nothing
        SensorsDataAPI.startWithConfigOptions(app, SAConfigOptions("https://sa.example/sa?project=default"))
        SensorsDataAPI.sharedInstance().enableNetworkRequest(false)
        val page = Page.open()
        val answer = page.call("loginResult", login)!!
        assertEquals("1", answer.getString("code"))
        assertEquals(login, answer.getString("data"))

        for ((key, plain) in mapOf("agentCode" to "A0001", "passwd" to "pw-9", "accountId" to "acc-7", "phone" to "13800000000")) {
            val stored = config.getString(key, "")!!
            assertNotEquals(plain, stored)
            assertEquals(plain, AESUtil.Decrypt(stored))
        }
        assertTrue(config.getBoolean("is_login", false))
        val userInfo = config.getString("user_info", "")!!
        val storedData = JSONObject(userInfo).getJSONObject("responseObject").getJSONObject("data")
        assertFalse(storedData.has("passwd"))
        assertEquals("acc-7", storedData.getString("accountId"))

        assertEquals("A0001", jpush.getString(JPushInterface.KEY_ALIAS, null))
        assertEquals(setOf("north", "gold"), jpush.getStringSet(JPushInterface.KEY_TAGS, null))
        var tries = 0
        while (SensorsDataAPI.sharedInstance().loginId != "A0001" && tries++ < 100) {
            Thread.sleep(50); Page.idle()
        }
        assertEquals("A0001", SensorsDataAPI.sharedInstance().loginId)
        SensorsDataAPI.disableSDK()

        assertFalse(shadowOf(page.web).wasClearHistoryCalled())
        Page.idleFor(500)
        assertTrue(shadowOf(page.web).wasClearHistoryCalled())

        assertEquals(userInfo, page.call("loginInfo", "")!!.getString("data"))
    }

    @Test
    fun settingsLogoutClearsTheUserAndRestartsMainActivity() {
        val page = Page.open()
        page.call("loginResult", login)
        Page.idleFor(500)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.button_exit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
        Page.idleFor(1500)

        assertEquals("", config.getString("agentCode", null))
        assertEquals("", config.getString("user_info", null))
        assertFalse(config.getBoolean("is_login", true))
        assertNull(jpush.getString(JPushInterface.KEY_ALIAS, null))
        assertNull(jpush.getStringSet(JPushInterface.KEY_TAGS, null))
        assertTrue(page.activity.isFinishing)
        assertTrue(settings.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertEquals("", page.call("loginInfo", "")!!.getString("data"))
    }

    @Test
    fun rememberedAccountIsStoredEncryptedAndReadWithTheDevice() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9f8e7d6c")
        ShadowBuild.setBrand("Acme")
        ShadowBuild.setModel("Phone 5")
        val page = Page.open()
        val account = """{"account":"agent01","password":"pw-9"}"""
        assertEquals("1", page.call("writeAccount", account)!!.getString("code"))
        val stored = config.getString("userAccount", "")!!
        assertFalse(stored.contains("agent01"))

        val data = page.call("readAccount", "{}")!!.getJSONObject("data")
        assertEquals(account, data.getString("account"))
        assertEquals("9f8e7d6c", data.getString("deviceId"))
        assertEquals("Acme Phone 5", data.getString("deviceAccountName"))
    }

    @Test
    fun fingerprintSwitchedOnInTheMenuAnswersTheStoredAccount() {
        val page = fingerprintPage()
        assertEquals(-2, page.call("biologicalVerify", "{}")!!.getJSONObject("data").getInt("resultCode"))

        switchFingerprint(page)
        val id = page.send("biologicalVerify", "{}")
        assertNull(page.answer(id))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        fingerprintShadow().authenticationSucceeds()
        Page.idle()
        val data = page.answer(id)!!.getJSONObject("data")
        assertEquals(1, data.getInt("resultCode"))
        assertEquals("acc-7", data.getString("accountId"))
        assertEquals("pw-9", data.getString("passwd"))
    }

    @Test
    fun fingerprintFailureCancelAndNoEnrolledFingerAnswerTheirCodes() {
        val page = fingerprintPage()
        switchFingerprint(page)

        // a wrong finger only changes the hint; an error (e.g. lockout) answers failure
        var id = page.send("biologicalVerify", "{}")
        fingerprintShadow().authenticationFails()
        Page.idle()
        assertNull(page.answer(id))
        pendingFingerprintCallback().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts")
        Page.idle()
        var data = page.answer(id)!!.getJSONObject("data")
        assertEquals(0, data.getInt("resultCode"))
        assertEquals("指纹验证失败", data.getString("failMsg"))
        Page.idleFor(2000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // the dialog's close button cancels
        id = page.send("biologicalVerify", "{}")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_text).performClick()
        Page.idle()
        data = page.answer(id)!!.getJSONObject("data")
        assertEquals(0, data.getInt("resultCode"))
        assertEquals("用户取消指纹验证", data.getString("failMsg"))

        // fingerprints removed from the system after the switch was turned on
        fingerprintShadow().setHasEnrolledFingerprints(false)
        data = page.call("biologicalVerify", "{}")!!.getJSONObject("data")
        assertEquals(-1, data.getInt("resultCode"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun fingerprintOnADeviceWithoutItAnswersAtOnce() {
        switchFingerprint(fingerprintPage())
        val page = Page.open()
        // no fingerprint service on the device
        Shadow.extract<ShadowContextImpl>(page.activity.baseContext).removeSystemService(Context.FINGERPRINT_SERVICE)
        assertEquals(-1, page.call("biologicalVerify", "{}")!!.getJSONObject("data").getInt("resultCode"))
        // an Android older than the fingerprint API
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            assertEquals(-2, page.call("biologicalVerify", "{}")!!.getJSONObject("data").getInt("resultCode"))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun fingerprintDialogOfAClosedPageIsNotShownAgain() {
        val first = fingerprintPage()
        switchFingerprint(first)
        first.send("biologicalVerify", "{}")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_text).performClick()
        first.controller.pause().stop().destroy()

        val second = Page.open()
        second.send("biologicalVerify", "{}")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertSame(second.activity, (dialog.context as ContextWrapper).baseContext)
    }

    @Test
    fun testCycleAnswersThePage() {
        val answer = Page.open().call("testCycle", "ping")!!
        assertEquals("1", answer.getString("code"))
        assertEquals("ping", answer.getString("data"))
    }

    @Test
    fun goingToTheBackgroundTellsThePage() {
        val page = Page.open()
        page.controller.pause()
        val message = page.lastMessage()!!
        assertEquals("hangOnTheBackground", message.getString("handlerName"))
        page.reply(message, "")
    }

    private fun fingerprintManager() = app.getSystemService(FingerprintManager::class.java)

    private fun fingerprintShadow(): ShadowFingerprintManager = Shadow.extract(fingerprintManager())

    private fun pendingFingerprintCallback(): FingerprintManager.AuthenticationCallback =
        ReflectionHelpers.getStaticField(ShadowFingerprintManager::class.java, "pendingCallback")

    /** A device with an enrolled finger, after a login (the menu reads the agent when the page opens). */
    private fun fingerprintPage(): Page {
        fingerprintShadow().setIsHardwareDetected(true)
        fingerprintShadow().setDefaultFingerprints(1)
        Page.open().call("loginResult", login)
        return Page.open()
    }

    private fun switchFingerprint(page: Page) {
        page.activity.rlMenu!!.performClick()
        Page.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layout_menu_fingerprint).performClick()
    }
}
