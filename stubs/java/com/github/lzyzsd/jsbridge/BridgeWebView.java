// Stand-in for com.github.lzyzsd:jsbridge (not served by any registry): a WebView whose pages call
// registered Java handlers with WebViewJavascriptBridge.callHandler(name, data, callback); the
// handler's reply is handed to the page's callback.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives a page's WebViewJavascriptBridge.callHandler calls to the Java handler registered under
 * that name on the main thread and returns its reply to the page's callback. Unlike the jsbridge
 * library, where a page can register handlers that Java then calls, this stub's page-side
 * registerHandler and init do nothing.
 */
public class BridgeWebView extends WebView {

    static final String INTERFACE_NAME = "AndroidJsBridge";

    /** Defines window.WebViewJavascriptBridge on the page and announces it. */
    static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='cb_'+(++seq);if(cb){callbacks[id]=cb;}"
            + AndroidJsBridgeCall() + "},"
            + "registerHandler:function(){},init:function(){},"
            + "_reply:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb){cb(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private static String AndroidJsBridgeCall() {
        return INTERFACE_NAME + ".invoke(name,typeof data==='string'?data:JSON.stringify(data),id);";
    }

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Runs a page's call on the main thread and sends the reply to its callback. */
    void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String reply) {
                String js = "javascript:WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId)
                        + "," + JSONObject.quote(reply == null ? "" : reply) + ");";
                loadUrl(js);
            }
        });
    }

    private class Bridge {
        @JavascriptInterface
        public void invoke(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
