// Stand-in for JsBridge (lzyzsd) com.github.lzyzsd.jsbridge.BridgeHandler: Java code that a page
// calls by name through WebViewJavascriptBridge.callHandler.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
