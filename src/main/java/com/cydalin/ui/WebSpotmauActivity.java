/*
 * Activity that loads a web page built from a base URL plus query parameters and keeps the title
 * bar and error views in step with the page. onCreate seeds the default parameters (user token,
 * home id, platform identifier) and merges the intent's URL and parameters. It then starts loading
 * the result of buildUrl. PageListener reacts to load start, finish, title and error events from
 * CustomWebview. FileChooserHandler and onActivityResult bridge web file inputs to the system
 * image chooser through request code 1005.
 */
package com.cydalin.ui;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.CustomWebview;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebSpotmauActivity extends BaseSpotmauActivity {
    protected CustomTitlebar titleBar;
    protected CustomWebview webView;
    protected String url;
    /**
     * Query parameters appended by buildUrl; as a HashMap, their order in the URL follows map
     * iteration, not insertion.
     */
    protected Map<String, String> params;
    /**
     * Maps a page URL to the title received for it, used to restore titles when a page finishes
     * without sending a new one.
     */
    protected Map<String, String> pageTitles;

    /**
     * Set to the current time each time a URL starts loading.
     */
    protected long startTime = 0;

    private View errorView;//错误或者异常View
    private View reloadView;
    private View emptyView;

    /**
     * Pending single-file callback; kept until onActivityResult delivers a result, then cleared.
     */
    private ValueCallback<Uri> filePathCallback; //上传图片（native关联web的file，用于用户选择图片之前）
    /**
     * Pending multi-file callback; takes priority over filePathCallback when both are set.
     */
    private ValueCallback<Uri[]> filePathCallbacks; //上传图片（native关联web的file，用于用户选择图片之前）

    /**一个url载入后产生了多次title，用此字段控制为第一次的title*/
    private boolean titleCached = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitles = new HashMap<>();
        params = new HashMap<>();
        // The token is URL-encoded here because appendParams adds values unchanged.
        params.put("user_token", Uri.encode(TokenUtils.getUserToken()));
        // 设置家庭id
        params.put("home_id", String.valueOf(FamilyManager.getId()));
        // 设置平台标识
        params.put("develop_ident", AppContext.getInstance().getAppConfig().getDevelopIdent());
        if ("samsung".equals(Build.BRAND) && "4.4.2".equals(Build.VERSION.RELEASE)) {
            // Added only for this brand and release combination.
            params.put("valid", "false");
        }
        // Runs after the defaults are set, so intent parameters with the same key overwrite them.
        loadIntentParams();
        // webView must already be assigned by initData at this point.
        webView.startUrlLoading(buildUrl());
    }

    /**
     * 获取Intent中url和params
     */
    protected void loadIntentParams() {
        if (getIntent() != null) {
            String val = getIntent().getStringExtra("key_web_url");
            if (val != null) {
                this.url = val;
            }
            // The cast assumes the extra was stored as a HashMap<String, String>; a different
            // Serializable type would throw ClassCastException.
            HashMap<String, String> paramsMap = (HashMap<String, String>) getIntent().getSerializableExtra("key_web_params");
            if (paramsMap != null) {
                this.params.putAll(paramsMap);
            }
        }
    }

    /**设置标题*/
    protected void setTitleText(String title){
        titleBar.setTitleTxt(title);
    }

    @Override
    public void initData() {
        titleBar = findTitleBar();
        webView = findWebView();
        webView.setOnWebViewListener(new PageListener());
        // After a re-login, the new token replaces user_token and the full URL is rebuilt and
        // reloaded.
        webView.setOnReloginListener(new CustomWebview.ReloginListener() {
            /**
             * 用户重新登录，需要更新本地的token，和web的接口调用token
             */
            @Override
            public void onRelogin(int userId, UserInfo userInfo) {
                if(userInfo != null){
                    updateUserToken(userInfo.user_token);
                    webView.loadUrl(buildUrl());
                }
            }
        });
        webView.setOnFileChooseListener(new FileChooserHandler());

        emptyView = findViewById(R.id.layout_empty);
        errorView = findViewById(R.id.layout_error);
        reloadView = findViewById(R.id.text_reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing, so the error view stays visible until the network is
                // back.
                if (NetworkUtil.isNetworkAvailable(WebSpotmauActivity.this)) {
                    errorView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                    // emptyView acts as a placeholder while reloading and is hidden again in
                    // onPageFinished.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**更新token参数*/
    private void updateUserToken(String newToken){
        params.put("user_token",Uri.encode(newToken));
    }

    protected String buildUrl() {
        return appendParams(url, params);
    }

    /**
     * Example: "page?a=1" with {k=v} gives "page?a=1&k=v", while "page" with {x=1} gives
     * "page?x=1"; null or empty params return the url unchanged.
     */
    public String appendParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            Set<String> keys = params.keySet();
            boolean merged = true;
            for (String key : keys) {
                // merged is true only for the first key, which needs "?" or "&" depending on the
                // base URL.
                if (merged) {
                    merged = false;
                    // Any "?" anywhere in the url, including one inside a fragment, makes the
                    // first separator "&".
                    if (!url.contains("?")) {
                        builder.append("?");
                    } else {
                        builder.append("&");
                    }
                } else {
                    builder.append("&");
                }
                builder.append(key).append("=").append(params.get(key));
            }
        }

        return builder.toString();
    }

    public void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    protected CustomTitlebar findTitleBar() {
        return findViewById(R.id.web_title_view);
    }

    protected CustomWebview findWebView() {
        return findViewById(R.id.custom_web_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_spotmau;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, stepping back through web history before closing the
        // activity.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class FileChooserHandler implements CustomWebview.FileChooseListener{
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The callback is stored so onActivityResult can answer it; returning true tells the
            // WebView the chooser is handled here.
            filePathCallbacks = filePathCallback;
            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileIntent.setType("image/*");

            Intent intent = new Intent(Intent.ACTION_CHOOSER);
            intent.putExtra(Intent.EXTRA_INTENT, fileIntent);
            intent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            // Shares request code 1005 with openFileChooser; onActivityResult tells the two apart
            // by which callback is pending.
            startActivityForResult(Intent.createChooser(intent, "File Browser"), 1005);
            return true;
        }

        @Override
        public void onOpenFileChooser(ValueCallback<Uri> filePathCallback) {
            openFileChooser(filePathCallback);
        }
    }

    /**
     * Single-Uri path that stores the callback and opens an image picker directly, without the
     * extra chooser wrapper.
     */
    private void openFileChooser(ValueCallback<Uri> filePathCallback) {
        this.filePathCallback = filePathCallback;
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(fileIntent, "File Chooser"), 1005);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005) {
            // A result with no pending callback is ignored.
            if (null == filePathCallback && null == filePathCallbacks) return;

            // A cancelled pick or an empty result yields null, which still goes to the single-file
            // callback so it is answered.
            Uri selectedImage = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if(filePathCallbacks != null){
                handleFileChooserResult(requestCode, resultCode, data);
            } else if(filePathCallback != null){
                filePathCallback.onReceiveValue(selectedImage);
                filePathCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode != 1005 || filePathCallbacks == null){
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Several picked items arrive in ClipData and are copied one URI per slot.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // When the intent also carries a data string, it replaces the ClipData list with that
            // single URI.
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Always answered, with null on cancel, and then cleared so the next chooser request
        // starts from a fresh callback.
        filePathCallbacks.onReceiveValue(results);
        filePathCallbacks = null;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blanks the page and clears history before detaching the view from its parent and
            // destroying it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**页面加载完成回调*/
    protected void onPageLoaded(){

    }

    /**
     * Connects CustomWebview load events to the loading indicator, the title bar and the error and
     * empty views.
     */
    public class PageListener implements CustomWebview.WebViewListener{
        @Override
        public void onUrlLoading(WebView view, String fullUrl) {
            Logs.debug("WebSpotmau","startUrlLoading:fullUrl="+fullUrl);
            // Offline loads show a network error and close the activity instead of trying.
            if (!NetworkUtil.isNetworkAvailable(WebSpotmauActivity.this)) {
                showError(ResourceUtil.getString(R.string.common_net_error));
                finish();
                return;
            }
            showLoading(ResourceUtil.getString(R.string.msg_report_loading),true);
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logs.debug("WebSpotmau","onPageFinished:url="+url);
            // onPageLoaded runs only while the activity is active, so subclasses do not react
            // after it has gone away.
            if(isActive()){
                onPageLoaded();
            }
            showLoading();
            // Trace: loading A receives title "T", which stores A to "T" and clears titleCached,
            // so finish skips this branch. Returning to A without a new title finds titleCached
            // true and restores "T".
            if(titleCached && pageTitles.containsKey(url)){
                String title = pageTitles.get(url);
                setTitleText(title);
            }
            titleCached = true;
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedTitle(WebView view, String webTitle) {
            setTitleText(webTitle);
            // Keyed by view.getUrl(), so a later title for the same URL overwrites the earlier
            // one; a finished URL that differs, such as after a redirect, finds no entry.
            pageTitles.put(view.getUrl(), webTitle);
            titleCached = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logs.debug("WebSpotmau","onReceivedError:errorCode="+errorCode);
            // Swaps the web view for the error view, whose reload button brings it back.
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
