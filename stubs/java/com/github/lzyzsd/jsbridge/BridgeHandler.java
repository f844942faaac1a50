// Stand-in for com.github.lzyzsd:jsbridge (not served by any registry): a Java handler the page
// calls by name through WebViewJavascriptBridge.callHandler.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
