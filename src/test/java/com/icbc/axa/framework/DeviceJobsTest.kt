package com.icbc.axa.framework

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.icbc.axa.framework.activity.SplashActivity
import com.icbc.axa.framework.view.CustomDialog
import com.mivinia.common_module.utils.NetUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.util.Locale

/**
 * Jobs 15-19 and the device check: device info, location (with the GPS dialog and result 1100),
 * network (result 1101), map apps, the double-record app, and the splash's refusal of unsafe devices.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceJobsTest.Geocoding::class])
class DeviceJobsTest {
    /**
     * Read on each use, so every test sees the application Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The platform's geocoder answers with [addresses]. */
    @Implements(Geocoder::class)
    class Geocoding {
        @Implementation
        protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses

        // Shared by all tests. Each test that geocodes sets it first, and an empty list means no
        // address is found.
        companion object {
            var addresses: List<Address> = emptyList()
        }
    }

    private fun connectWifi() {
        // Wifi must be both the TYPE_WIFI entry and the active network. Otherwise the app still
        // sees the mobile network and answers "4G".
        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        connectivity.setActiveNetworkInfo(wifi)
        val info = WifiInfo.Builder().setSsid("Office".toByteArray()).setBssid("aa:bb:cc:dd:ee:ff").build()
        // Bytes above 127 need toByte(): 192 becomes -64 as a signed byte, yet InetAddress reads
        // it back as 192.
        info.setInetAddress(InetAddress.getByAddress(byteArrayOf(192.toByte(), 168.toByte(), 1, 23)))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    /**
     * Only GPS is switched, and the network provider stays on, so the "GPS off" tests hit the GPS
     * check alone. Returns the shadow so tests can feed locations later.
     */
    private fun gps(page: Page, on: Boolean) = shadowOf(page.activity.getSystemService(LocationManager::class.java)).apply {
        setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    private fun location(lat: Double, lng: Double, provider: String) = Location(provider).apply {
        latitude = lat
        longitude = lng
        accuracy = 10f
        time = System.currentTimeMillis()
    }

    /** The GPS dialog is showing; its positive button opens the location settings for [code]. */
    private fun openSettingsFromGpsDialog(page: Page, code: Int) {
        // This is the app's own CustomDialog, not an AlertDialog. The cast fails if another dialog
        // opened last.
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        assertTrue(dialog.isShowing)
        assertEquals("请在设置中打开定位", dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        val settings = shadowOf(page.activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // The request code tells which job the return belongs to: 1100 for geographic, 1101 for
        // internet.
        assertEquals(code, settings.requestCode)
    }

    /** Android returns from the settings screen to MainActivity. */
    private fun backFromSettings(page: Page) {
        // The settings screen sets no result, so MainActivity gets RESULT_CANCELED with no data
        // whether GPS was switched on or not.
        shadowOf(page.activity).receiveResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null)
        Page.idle()
    }

    @Test
    fun getDevicePhysicalInfoAnswersTheIpAndMacTheTypeAsksFor() {
        connectWifi()
        val page = Page.open()
        val mac = NetUtils.getMacAddress(page.activity)

        // With no type, both values come back. "ip" or "mac" narrows data to that one key.
        val both = page.call("getDevicePhysicalInfo", "{}")!!.getJSONObject("data")
        assertEquals("192.168.1.23", both.getString("ipAdrress"))
        assertEquals(mac, both.getString("macAddress"))
        val ip = page.call("getDevicePhysicalInfo", """{"type":"ip"}""")!!.getJSONObject("data")
        assertEquals(listOf("ipAdrress"), ip.keys().asSequence().toList())
        val macOnly = page.call("getDevicePhysicalInfo", """{"type":"mac"}""")!!.getJSONObject("data")
        assertEquals(listOf("macAddress"), macOnly.keys().asSequence().toList())
        assertEquals(mac, macOnly.getString("macAddress"))
    }

    @Test
    fun geographicAnswersTheAddressOfTheLastKnownOrTheNextLocation() {
        Page.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // road joins thoroughfare and subThoroughfare: "世纪大道" + "100号" = "世纪大道100号". Province
        // comes from adminArea, district from subLocality.
        Geocoding.addresses = listOf(Address(Locale.CHINA).apply {
            adminArea = "上海市"; locality = "上海市"; subLocality = "浦东新区"; subAdminArea = "陆家嘴"
            thoroughfare = "世纪大道"; subThoroughfare = "100号"; featureName = "环球金融中心"
        })
        val page = Page.open()
        val locations = gps(page, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(31.2397, 121.4998, LocationManager.GPS_PROVIDER))

        val known = page.call("geographic", "{}")!!
        assertEquals("1", known.getString("code"))
        val address = known.getJSONObject("data")
        // Delta 0.0: the coordinates must come back exactly as the location gave them.
        assertEquals(31.2397, address.getDouble("latitude"), 0.0)
        assertEquals(121.4998, address.getDouble("longitude"), 0.0)
        assertEquals("上海市", address.getString("province"))
        assertEquals("浦东新区", address.getString("district"))
        assertEquals("世纪大道100号", address.getString("road"))
        assertEquals("环球金融中心", address.getString("building"))

        // nothing known yet: the answer waits for the next location update
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        Geocoding.addresses = emptyList()
        val id = page.send("geographic", "{}")
        // With no last known location the job stays pending, and no answer exists yet.
        assertNull(page.answer(id))
        // Idling after the update lets the listener run and answer the pending call.
        locations.simulateLocation(location(39.9087, 116.3975, LocationManager.GPS_PROVIDER))
        Page.idle()
        val next = page.answer(id)!!.getJSONObject("data")
        assertEquals(39.9087, next.getDouble("latitude"), 0.0)
        assertEquals(116.3975, next.getDouble("longitude"), 0.0)
    }

    @Test
    fun geographicWithGpsOffAsksToOpenItAndAnswersOnReturn() {
        Page.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val page = Page.open()
        val locations = gps(page, false)

        // the user comes back without switching GPS on
        var id = page.send("geographic", "{}")
        openSettingsFromGpsDialog(page, 1100)
        backFromSettings(page)
        // Returning with GPS still off answers code "0" with the location-permission message
        // rather than a location.
        assertEquals(JSONObject().put("code", "0").put("message", app.getString(R.string.ungranted_location_permission)).toString(),
            page.answer(id).toString())

        // the user switches GPS on
        id = page.send("geographic", "{}")
        openSettingsFromGpsDialog(page, 1100)
        // GPS is on and a fix is left before the return, because the app checks again only when it
        // comes back from settings.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(31.2397, 121.4998, LocationManager.GPS_PROVIDER))
        backFromSettings(page)
        assertEquals(31.2397, page.answer(id)!!.getJSONObject("data").getDouble("latitude"), 0.0)
    }

    @Test
    fun internetAnswersTheNetworkTypeAndTheWifiNameAndMac() {
        Page.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val page = Page.open()
        gps(page, true)
        val mobile = page.call("internet", "{}")!!.getJSONObject("data")
        // On the mobile network, wifiName and macAddress are present but empty. Comparing strings
        // also fixes the key order.
        assertEquals("""{"type":"4G","wifiName":"","macAddress":""}""", mobile.toString())

        connectWifi()
        val wifi = page.call("internet", "{}")!!.getJSONObject("data")
        assertEquals("""{"type":"WiFi","wifiName":"Office","macAddress":"aa:bb:cc:dd:ee:ff"}""", wifi.toString())
    }

    @Test
    fun internetOnWifiWithTheLocationPermissionDeniedAnswersAFailure() {
        connectWifi()
        val page = Page.open()
        gps(page, true)
        val id = page.send("internet", "{}")
        // Denying the permission ends the job with code "0" before any GPS dialog.
        page.deny()
        assertEquals(JSONObject().put("code", "0").put("message", app.getString(R.string.ungranted_location_permission)).toString(),
            page.answer(id).toString())
    }

    @Test
    fun internetOnWifiWithGpsOffAsksToOpenItAndAnswersOnReturn() {
        Page.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        connectWifi()
        val page = Page.open()
        val locations = gps(page, false)

        var id = page.send("internet", "{}")
        // On wifi the internet job goes through the same GPS dialog, under 1101.
        openSettingsFromGpsDialog(page, 1101)
        backFromSettings(page)
        assertEquals("0", page.answer(id)!!.getString("code"))

        id = page.send("internet", "{}")
        openSettingsFromGpsDialog(page, 1101)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        backFromSettings(page)
        assertEquals("""{"type":"WiFi","wifiName":"Office","macAddress":"aa:bb:cc:dd:ee:ff"}""",
            page.answer(id)!!.getJSONObject("data").toString())
    }

    @Test
    fun popupMapAlertNavigatesFromHereToTheStoreInTheChosenMapApp() {
        val page = Page.open()
        // trimMargin strips the leading "|", so the two lines join into valid JSON.
        val trip = """{"currentLongitude":"121.4998","currentLatitude":"31.2397","currentAddress":"陆家嘴",
            |"longitude":"121.4737","latitude":"31.2304","storeAddress":"人民广场店"}""".trimMargin()

        page.send("popupMapAlert", trip)
        // With no map app installed, only a toast shows and nothing is started.
        assertEquals("您尚未安装地图应用", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(page.activity).nextStartedActivity)

        for (map in listOf("com.autonavi.minimap", "com.tencent.map")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = map })
        }
        page.send("popupMapAlert", trip)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("高德地图", "腾讯地图"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // Position 1 picks 腾讯地图.
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        val nav = shadowOf(page.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, nav.action)
        assertEquals("com.tencent.map", nav.`package`)
        // Names are percent-encoded UTF-8 and coordinates go latitude first:
        // fromcoord=31.2397,121.4998 is currentLatitude,currentLongitude. referer is the app's
        // package.
        assertEquals("qqmap://map/routeplan?type=drive&from=%E9%99%86%E5%AE%B6%E5%98%B4&fromcoord=31.2397,121.4998" +
            "&to=%E4%BA%BA%E6%B0%91%E5%B9%BF%E5%9C%BA%E5%BA%97&tocoord=31.2304,121.4737&referer=com.icbc.axa.framework",
            nav.dataString)
    }

    @Test
    fun openGYZNSLAppStartsTheDoubleRecordAppWithThePagesParameters() {
        val page = Page.open()
        // The page's parameters pass through as string extras of the same names.
        page.send("openGYZNSLApp", """{"agentCode":"A001","businessNo":"B20240001"}""")
        val started = shadowOf(page.activity).nextStartedActivity
        assertEquals("com.ocft.doublerecord", started.`package`)
        assertEquals("A001", started.getStringExtra("agentCode"))
        assertEquals("B20240001", started.getStringExtra("businessNo"))
    }

    @Test
    fun splashRefusesRootedDevicesAndEmulators() {
        // Each case is one unsafe device: a build with test-keys tags, or release-keys with a
        // generic sdk_phone fingerprint.
        val unsafe = listOf(
            { ShadowBuild.setTags("test-keys") },
            { ShadowBuild.setTags("release-keys"); ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP3A/1:user/release-keys") }
        )
        for (device in unsafe) {
            device()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val refusal = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(refusal.isShowing)
            assertEquals(":运行在不安全设备上，禁止运行！", refusal.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // The delay passes, yet nothing starts, so the refusal blocks MainActivity.
            Page.idleFor(800)
            assertNull(shadowOf(splash).nextStartedActivity)
            // The splash finishes only once the positive button is pressed.
            refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Page.idle()
            assertTrue(splash.isFinishing)
        }
    }
}
