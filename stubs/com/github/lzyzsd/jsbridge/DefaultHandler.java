// Stand-in for JsBridge (com.github.lzyzsd:jsbridge), not served by any registry:
// answers page calls to a handler name nobody registered, so the page's callback never waits forever.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        // Answers an empty string and skips any null check; JsBridge's handler checks for a null
        // function and answers a fixed text.
        function.onCallBack("");
    }
}
