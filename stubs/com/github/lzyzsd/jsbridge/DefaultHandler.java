// Stand-in for JsBridge (lzyzsd) com.github.lzyzsd.jsbridge.DefaultHandler: acknowledges every
// message with the library's fixed answer.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
