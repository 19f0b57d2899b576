package com.icbc.axa.framework

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.content.FileProvider
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.icbc.axa.framework.activity.MainActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * A portal page in MainActivity's web view: it calls the native handlers through the bridge's
 * JavaScript interface and reads the answers from the script the bridge sends back to the page.
 */
class Page(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()
    val web: BridgeWebView get() = activity.bridgeWebView!!
    private var seq = 0

    /** What the page script hands to window.JsBridgeNative.send for callHandler(name, data, callback). */
    fun send(handler: String, data: String): String {
        // Ids follow the page script's "js_cb_N" form. seq is per Page, so a new page starts again
        // at js_cb_1.
        val id = "js_cb_" + (++seq)
        web.handleMessage(JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id).toString())
        // The handler may post its answer to the main looper; idling lets it reach the page before
        // the id is returned.
        idle()
        return id
    }

    /** Calls a handler and returns its answer, or null when it has not answered (yet). */
    fun call(handler: String, data: String): JSONObject? = answer(send(handler, data))

    /** The handler's answer to the call [id], if that is the last thing sent to the page. */
    fun answer(id: String): JSONObject? {
        // Only the last evaluated script is read, so an answer followed by any other message to
        // the page gives null.
        val message = lastMessage() ?: return null
        return if (message.optString("responseId") == id) JSONObject(message.getString("responseData")) else null
    }

    /** The last message the native side sent to the page (an answer or a call of a page handler). */
    fun lastMessage(): JSONObject? {
        val script = shadowOf(web).lastEvaluatedJavascript ?: return null
        val start = script.indexOf("_handleMessageFromNative(")
        if (start < 0) return null
        // The JSON sits between the opening parenthesis and the final ");". E.g.
        // "..._handleMessageFromNative({"responseId":"js_cb_1"});" gives {"responseId":"js_cb_1"}.
        return JSONObject(script.substring(start + "_handleMessageFromNative(".length, script.lastIndexOf(");")))
    }

    /** The user denies the permissions the app asked for last. */
    fun deny() {
        val request = shadowOf(activity).lastRequestedPermission
        // Every permission of the last request gets PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
    }

    /** The page answers a native call of one of its handlers. */
    fun reply(message: JSONObject, data: String) {
        // The native side matches this answer to its call by the callbackId.
        web.handleMessage(JSONObject().put("responseId", message.getString("callbackId")).put("responseData", data).toString())
        idle()
    }

    companion object {
        init {
            FakeWeb.pages // installs the local HTTP stack: from here on, no request leaves the test
        }

        fun open(intent: Intent? = null): Page {
            // FileProvider keeps each authority's folders from its first use; each test has its own folders
            ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
            return Page(Robolectric.buildActivity(MainActivity::class.java, intent).setup())
        }

        /**
         * idle runs only tasks already due; idleFor also moves the looper clock on, so delayed
         * tasks run too.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

        fun grant(vararg permissions: String) =
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
    }
}
