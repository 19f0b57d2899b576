// Stand-in for JsBridge (com.github.lzyzsd:jsbridge), not served by any registry:
// a native handler the page calls by name through BridgeWebView.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /**
     * @param data     the data the page sent ("" when it sent none)
     * @param function answers the page's callback
     */
    void handler(String data, CallBackFunction function);
}
