// Stand-in for JsBridge (com.github.lzyzsd:jsbridge), not served by any registry:
// a WebView that carries named calls both ways between the page and native handlers.
//
// Page -> native: the page calls WebViewJavascriptBridge.callHandler(name, data, callback); the page
// script sends {"handlerName", "data", "callbackId"} to the JavaScript interface JS_INTERFACE_NAME,
// handleMessage dispatches it on the main thread to the registered handler (the default handler when
// none is registered), and the handler's answer goes back as
// WebViewJavascriptBridge._handleMessageFromNative({"responseId":..., "responseData":...}).
// Native -> page: callHandler sends {"handlerName", "data", "callbackId"} the same way; the page's
// answer {"responseId", "responseData"} comes back through handleMessage to the native callback.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";

    /** Name of the JavaScript interface object the page script sends its messages to. */
    private static final String JS_INTERFACE_NAME = "JsBridgeNative";

    /** The page side of the bridge, put into each page by BridgeWebViewClient.onPageFinished. */
    private static final String BRIDGE_SCRIPT = "(function () {\n"
            + "  if (window.WebViewJavascriptBridge) { return; }\n"
            + "  var handlers = {}, callbacks = {}, defaultHandler = null, seq = 0;\n"
            + "  function send(message) { window." + JS_INTERFACE_NAME + ".send(JSON.stringify(message)); }\n"
            + "  var bridge = {\n"
            + "    init: function (handler) { defaultHandler = handler; },\n"
            + "    registerHandler: function (name, handler) { handlers[name] = handler; },\n"
            + "    callHandler: function (name, data, callback) {\n"
            + "      if (typeof data === 'function') { callback = data; data = null; }\n"
            + "      var message = { handlerName: name, data: data };\n"
            + "      if (callback) { message.callbackId = 'js_cb_' + (++seq); callbacks[message.callbackId] = callback; }\n"
            + "      send(message);\n"
            + "    },\n"
            + "    _handleMessageFromNative: function (message) {\n"
            + "      if (message.responseId) {\n"
            + "        var callback = callbacks[message.responseId];\n"
            + "        delete callbacks[message.responseId];\n"
            + "        if (callback) { callback(message.responseData); }\n"
            + "        return;\n"
            + "      }\n"
            + "      var respond = function (data) {\n"
            + "        if (message.callbackId) { send({ responseId: message.callbackId, responseData: data }); }\n"
            + "      };\n"
            + "      var handler = handlers[message.handlerName] || defaultHandler;\n"
            + "      if (handler) { handler(message.data, respond); }\n"
            + "    }\n"
            + "  };\n"
            + "  window.WebViewJavascriptBridge = bridge;\n"
            + "  var event = document.createEvent('Events');\n"
            + "  event.initEvent('WebViewJavascriptBridgeReady');\n"
            + "  event.bridge = bridge;\n"
            + "  document.dispatchEvent(event);\n"
            + "})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new ConcurrentHashMap<>();
    private final AtomicLong callbackSeq = new AtomicLong();
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler registered under handlerName; its answer goes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "native_cb_" + callbackSeq.incrementAndGet();
        responseCallbacks.put(callbackId, callBack);
        JSONObject message = new JSONObject();
        put(message, "handlerName", handlerName);
        put(message, "data", data);
        put(message, "callbackId", callbackId);
        sendToPage(message);
    }

    /** A message from the page (what the page script hands to the JavaScript interface). */
    public void handleMessage(final String json) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> handleMessage(json));
            return;
        }
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "not a bridge message: " + json, e);
            return;
        }
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction callBack = responseCallbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(orEmpty(text(message, "responseData")));
            }
            return;
        }
        final String callbackId = text(message, "callbackId");
        CallBackFunction answer = data -> {
            if (callbackId != null) {
                JSONObject response = new JSONObject();
                put(response, "responseId", callbackId);
                put(response, "responseData", data == null ? "" : data);
                sendToPage(response);
            }
        };
        BridgeHandler handler = handlers.get(text(message, "handlerName"));
        if (handler == null) {
            handler = defaultHandler;
        }
        handler.handler(orEmpty(text(message, "data")), answer);
    }

    void injectBridge() {
        evaluateJavascript(BRIDGE_SCRIPT, null);
    }

    private void sendToPage(JSONObject message) {
        final String script = "WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    private static String text(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static void put(JSONObject message, String key, String value) {
        try {
            message.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The object the page script sees as window.JsBridgeNative (called on the WebView's JS thread). */
    public class JsInterface {

        @JavascriptInterface
        public void send(String json) {
            handleMessage(json);
        }
    }
}
