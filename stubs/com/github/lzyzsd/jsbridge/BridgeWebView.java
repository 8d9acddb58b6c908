// Stand-in for JsBridge (lzyzsd) com.github.lzyzsd.jsbridge.BridgeWebView: a system WebView with the
// library's page-side API. When a page has loaded, window.WebViewJavascriptBridge is set up
// (init, registerHandler, send, callHandler and the WebViewJavascriptBridgeReady event); its calls
// reach Java through the JavaScript interface "jsbridgeNative" instead of the library's yy:// URLs.
// A call names a registered handler (or none, for the default handler), and the handler's
// CallBackFunction answer goes back to the page's response callback.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the page-to-Java direction exists here: unlike the library, this view has no Java-side
 * callHandler or send, so handlers a page registers through registerHandler or init are stored but
 * never called.
 */
public class BridgeWebView extends WebView {

    static final String NATIVE_NAME = "jsbridgeNative";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},uid=0;"
            + "window.WebViewJavascriptBridge={"
            + "init:function(h){this._messageHandler=h;},"
            + "registerHandler:function(n,h){this._handlers=this._handlers||{};this._handlers[n]=h;},"
            + "send:function(d,cb){this.callHandler('',d,cb);},"
            + "callHandler:function(n,d,cb){var id='';"
            + "if(cb){id='cb_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;}"
            + NATIVE_NAME + ".send(n||'',d==null?'':(typeof d==='string'?d:JSON.stringify(d)),id);},"
            + "_handleResponse:function(id,d){var cb=callbacks[id];if(cb){delete callbacks[id];cb(d);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=WebViewJavascriptBridge;document.dispatchEvent(e);"
            + "})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addJavascriptInterface(new NativeBridge(), NATIVE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * Runs the handler a page call names (the default handler when it names none). A handler name
     * that is not registered is ignored, as in the library.
     */
    void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? defaultHandler : messageHandlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                if (!TextUtils.isEmpty(callbackId)) {
                    evaluateJavascript("WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
                            + "," + JSONObject.quote(responseData == null ? "" : responseData) + ");", null);
                }
            }
        });
    }

    /**
     * The page's way in. JavaScript calls arrive on a WebView thread, so they are handed to the main
     * thread.
     */
    public final class NativeBridge {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
