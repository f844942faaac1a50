/*
 * Extends the JS bridge WebView with wiring set up once in the constructor: a BridgeWebViewClient
 * subclass, a WebChromeClient, JavaScript-enabled settings and one bridge handler named
 * SP_APP_CALL. Page, title, error, file-chooser and JS-request events are forwarded to optional
 * listeners, each checked for null when the event arrives. A navigation whose URL ends in
 * "&status=401" triggers reLogin, which logs in again through the UserSession component and
 * reports the outcome to the ReloginListener. Callers attach behaviour through the setters and
 * load pages with startUrlLoading.
 */
package com.cydalin.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.js.JsRequest;
import com.cydalin.core.js.JsRespone;
import com.cydalin.core.js.RequestAction;
import com.cydalin.core.js.RequestMode;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.spotmau.user.utils.TokenUtils;

import java.io.IOException;
import java.io.InputStream;

public class CustomWebview extends BridgeWebView {
    /**
     * All four listeners start null and may be set at any time; events arriving while one is unset
     * are not delivered.
     */
    private WebViewListener webViewListener;
    private JsRequestListener jsRequestListener;
    private FileChooseListener fileChooseListener;
    private ReloginListener reloginListener;

    public CustomWebview(Context context) {
        this(context, null);
    }

    public CustomWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    /**
     * 初始化配置WebView
     */
    private void initWebView() {
        requestFocusFromTouch();
        // Each override calls the superclass so the bridge client's own URL and page handling
        // still runs.
        setWebViewClient(new BridgeWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logs.debug("WebSpotmau", "shouldOverrideUrlLoading url:" + url);
                // Only a suffix match counts: ".../page?a=1&status=401" triggers reLogin, but
                // ".../page?status=401" or a URL with a later parameter does not. The URL is still
                // passed to the superclass either way.
                if (url.endsWith("&status=401")) {
                    reLogin();
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView webview, SslErrorHandler handler, SslError error) {
                Logs.debug("WebSpotmau", "onReceivedSslError= " + error);
                super.onReceivedSslError(webview, handler, error);
                // After the superclass has handled the error, the load is cancelled, so a page
                // with any certificate error does not load.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logs.debug("WebSpotmau", "onPageFinished:url=" + url);

                if (webViewListener != null) {
                    webViewListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The listener hears about the error before the superclass handles it.
                if (webViewListener != null) {
                    webViewListener.onReceivedError(view, errorCode, description, failingUrl);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Funnels the request-object overload into the URL overload so both platform paths
                // go through the same shouldLoad check.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // URLs that pass shouldLoad go to the superclass; any other URL gets the
                // errorResponse body instead.
                if (shouldLoad(url)) {
                    return super.shouldInterceptRequest(view, url);
                }
                return errorResponse();
            }

            public WebResourceResponse errorResponse() {
                WebResourceResponse response = null;
                try {
                    // The asset stream is handed to the WebResourceResponse for the WebView to
                    // read, so it is not closed here.
                    final InputStream inputStream = getContext().getAssets().open("error.txt");
                    response = new WebResourceResponse("text/plain", "UTF-8", inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Null, returned when the asset cannot be opened, tells the WebView to load the
                // request normally.
                return response;
            }

            public boolean shouldLoad(String url) {
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Logs.debug("WebSpotmau", "title:" + title);

                if (webViewListener != null) {
                    webViewListener.onReceivedTitle(view, title);
                }
            }

            //For Android 3.0
            public void openFileChooser(ValueCallback<Uri> callback) {
                // Each openFileChooser variant forwards only the callback; acceptType and capture
                // are dropped.
                Logs.debug("WebSpotmau", "openFileChoose Android 3.0");
                if (fileChooseListener != null) {
                    fileChooseListener.onOpenFileChooser(callback);
                }
            }

            // For Android 3.0+
            public void openFileChooser(ValueCallback callback, String acceptType) {
                Logs.debug("WebSpotmau", "openFileChoose Android 3.0+");
                // The raw ValueCallback is passed on unchecked as a ValueCallback<Uri>.
                if (fileChooseListener != null) {
                    fileChooseListener.onOpenFileChooser(callback);
                }
            }

            //For Android 4.1
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                Logs.debug("WebSpotmau", "openFileChoose Android 4.1");
                if (fileChooseListener != null) {
                    fileChooseListener.onOpenFileChooser(callback);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooseListener != null) {
                    // The listener's return value tells the WebView whether it took over the
                    // chooser, in which case it must invoke filePathCallback itself.
                    return fileChooseListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
                // Without a listener the chooser is left to the default handling.
                return false;
            }
        });

        initSettings();
        registerJsHandler();
    }

    /**
     * 配置WebSettings
     */
    private void initSettings() {
        WebSettings webSettings = getSettings();
        // JavaScript must be on for the bridge and the pages to work; the application cache is
        // switched off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
    }

    /**
     * 注册H5Js监听事件
     */
    private void registerJsHandler() {
        // Handles every SP_APP_CALL message from the page. It parses the message as a JsRequest,
        // resolves the mode and action, passes H5_CALL_APP requests with the raw text to
        // jsRequestListener, then replies.
        registerHandler("SP_APP_CALL", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                // s must be a JSON object; malformed or empty messages are ignored.
                Logs.info("WebSpotmau", "=========" + s);
                JsRequest request;
                try {
                    // Gson returns null for empty input, so that case reaches the null check below
                    // rather than the catch.
                    request = new Gson().fromJson(s, JsRequest.class);
                } catch (JsonParseException e) {
                    Logs.debug("WebSpotmau", "invalid request:" + e);
                    // Returning early skips callBackFunction, so the page gets no reply for a
                    // message that does not parse.
                    return;
                }
                if (request == null) {
                    return;
                }
                RequestMode mode = RequestMode.getMode(request.getRequest_mode());
                Logs.debug("WebSpotmau", "mode=" + mode);
                RequestAction action = RequestAction.getAction(request.getAction());
                Logs.debug("WebSpotmau", "action=" + action);
                // Requests in other modes, and any request made while no listener is set, are
                // acknowledged but not dispatched.
                if (mode == RequestMode.H5_CALL_APP && jsRequestListener != null) {
                    jsRequestListener.onJsRequest(action, s);
                }
                // The reply is sent whether or not the request was dispatched, and it echoes the
                // request's action and session id.
                callBackFunction.onCallBack(new Gson().toJson(new JsRespone(request.getAction(), request.getSession_id())));
            }
        });
    }

    private void reLogin() {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        UserInfo info = userSession.getUserInfo();
        // Without a stored user, nothing is attempted and no listener is told.
        if (info == null) {
            return;
        }
        Logs.debug("WebSpotmau", "relogin");

        // Logs in again with the stored user's phone and the password from TokenUtils; the outcome
        // arrives through the callback below.
        userSession.getUserConfig().login(info.phone, null, TokenUtils.getLoginPassword(), 86400, null, null, "userlogin", new ResultCallback() {
            @Override
            public void onResultCallback(int retCode, Object data) {
                // data is cast to UserInfo, so any other non-null type throws ClassCastException;
                // null passes through.
                deliverResult(retCode, (UserInfo) data);
            }

            public void deliverResult(final int retCode, final UserInfo info) {
                Logs.debug("WebSpotmau", "relogin:" + retCode + info);
                // The listener is read when the result arrives, so a listener set after reLogin
                // started still receives the result.
                if (reloginListener != null) {
                    reloginListener.onRelogin(retCode, info);
                }
            }
        });
    }

    /**
     * 实现网页的跳转
     *
     * @param fullUrl 跳转链接
     */
    public void startUrlLoading(String fullUrl) {
        if (webViewListener != null) {
            // The listener hears the URL before loadUrl starts the load.
            webViewListener.onUrlLoading(this, fullUrl);
        }
        Logs.debug("WebSpotmau", "startUrlLoading:fullUrl=" + fullUrl);
        loadUrl(fullUrl);
    }

    public void setOnJsReqListener(JsRequestListener listener) {
        this.jsRequestListener = listener;
    }

    public void setOnWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    public void setOnReloginListener(ReloginListener listener) {
        this.reloginListener = listener;
    }

    public interface JsRequestListener {
        /**
         * Receives the raw JSON as well as the resolved action, so the handler can read fields
         * other than the action.
         */
        void onJsRequest(RequestAction action, String request);
    }

    public interface WebViewListener {
        void onUrlLoading(WebView webView, String url);

        void onPageFinished(WebView webView, String url);

        void onReceivedTitle(WebView webView, String title);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
    }

    public interface ReloginListener {
        /**
         * retCode and info are passed on unchanged from the login callback.
         */
        void onRelogin(int retCode, UserInfo info);
    }

    public interface FileChooseListener {
        void onOpenFileChooser(ValueCallback<Uri> uploadMsg);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    public void setOnFileChooseListener(FileChooseListener listener) {
        this.fileChooseListener = listener;
    }
}
