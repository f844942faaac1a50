/*
 * Base for screens that show a web page built from a path plus query parameters. onCreate seeds
 * the shared queryParams map with the token, home id and developer ident, then asks the subclass
 * for pagePath. bindViews then loads the composed URL. WebCallback switches between the loading,
 * error and empty states, and it caches each page title by URL so the title can be replayed when a
 * page finishes without sending a fresh one. Any edit to queryParams shows up in the next
 * buildUrl. onDestroyView tears the web view down and clears the field.
 */
package com.cydalin.ui.message.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.CustomWebview;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.BaseSpotmauActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class CustomWebFragment extends BaseFragment{

    protected CustomWebview webView;
    protected BaseSpotmauActivity hostActivity;
    /**
     * Shared mutable map read by buildUrl; subclasses may hand it to helpers that write filter
     * values into it.
     */
    protected Map<String,String> queryParams = new HashMap<>();

    protected String pagePath;

    private View errorView;
    private View reloadButton;
    private View emptyView;

    protected Map<String,String> pageDataCache;
    protected long loadStartTime = 0;

    /**
     * False between a received title and the next finished page.
     */
    private boolean restoreEnabled = true;
    /**
     * Counts relogins that returned a user since the last one that did not; the listener stops
     * reacting at ten.
     */
    private int reloginCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = (BaseSpotmauActivity)getActivity();
        pageDataCache = new HashMap<>();

        queryParams.put("user_token",TokenUtils.getUserToken());
        queryParams.put("home_id",String.valueOf(FamilyManager.getId()));
        queryParams.put("develop_ident",AppContext.getInstance().getAppConfig().getDevelopIdent());

        // Called last so the subclass sees the seeded parameters and can add its own. It must also
        // assign pagePath before bindViews builds the URL.
        initPath();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_spotmau, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public void bindViews(View view){
        webView = (CustomWebview)view.findViewById(R.id.custom_web_view);
        webView.setOnWebViewListener(new WebCallback());
        webView.setOnReloginListener(new CustomWebview.ReloginListener() {
            @Override
            public void onRelogin(int errorCode, UserInfo user) {
                // Each relogin that returns a user stores the new token and reloads with the
                // rebuilt URL, at most ten times in a row. The eleventh consecutive one is ignored
                // until a relogin without a user resets the count.
                if(user != null){
                    if(reloginCount == 10){
                        return;
                    }
                    reloginCount++;
                    updateUserToken(user.user_token);
                    webView.loadUrl(buildUrl());
                }else{
                    reloginCount = 0;
                }
            }
        });

        emptyView = view.findViewById(R.id.layout_empty);

        errorView = view.findViewById(R.id.layout_error);
        reloadButton = view.findViewById(R.id.text_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without network the tap does nothing and the error view stays.
                if (NetworkUtil.isNetworkAvailable(hostActivity)) {
                    errorView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.reload();
                    // emptyView covers the page until onPageFinished hides it.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The first load uses whatever queryParams hold at this point, including values the
        // subclass added in initPath.
        webView.startUrlLoading(buildUrl());
    }

    private void updateUserToken(String userToken){
        queryParams.put("user_token",userToken);
    }

    protected String buildUrl(){
        return appendQuery(pagePath, queryParams);
    }

    /**
     * Appends each entry as key=value, starting with ? or with & when pagePath already has a
     * query, and moves a non-empty data value to the end after #/day/. For example, path /p with
     * home_id=5 and data=X gives /p?home_id=5#/day/X. Entries follow the map's iteration order.
     */
    public String appendQuery(String pagePath, Map<String, String> params){
        StringBuilder urlBuilder = new StringBuilder(pagePath);
        boolean firstParam = true;
        String date = null;
        if(params != null && !params.isEmpty()){
            Set<String> keys = params.keySet();
            for(String key : keys){
                // the "data" entry goes into the "#/day/" fragment, not the query string
                if("data".equals(key)){
                    date = params.get(key);
                    continue;
                }
                if(firstParam) {
                    firstParam = false;
                    if (!pagePath.contains("?")){
                        urlBuilder.append("?");
                    }else{
                        urlBuilder.append("&");
                    }
                }else{
                    urlBuilder.append("&");
                }
                urlBuilder.append(key);
                urlBuilder.append("=");
                urlBuilder.append(params.get(key));
            }

        }
        if(!TextUtils.isEmpty(date)){
            urlBuilder.append("#/day/");
            urlBuilder.append(date);
        }

        return urlBuilder.toString();
    }

    public class WebCallback implements CustomWebview.WebViewListener {

        @Override
        public void onUrlLoading(WebView view, String fullUrl) {
            Logs.debug("CustomWebFragment","startUrlLoading:fullUrl=" + fullUrl);
            // Without network only a toast appears and loadStartTime keeps its earlier value.
            // Otherwise loading is shown and the start time is recorded for subclasses to measure
            // against.
            if (!NetworkUtil.isNetworkAvailable(hostActivity)) {
                ToastUtils.showShort(hostActivity, ResourceUtil.getString(R.string.common_net_error));
            } else {
                hostActivity.showLoading(ResourceUtil.getString(R.string.msg_report_loading), true);
                loadStartTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Logs.debug("CustomWebFragment","onPageFinished:url=" + url);
            // The onPageLoaded hook runs only while the host activity is active.
            if(hostActivity.isActive()){
                onPageLoaded();
            }
            hostActivity.showLoading();
            // A cached title is replayed only when no onReceivedTitle arrived since the last
            // finished page.
            if(restoreEnabled && pageDataCache.containsKey(url)){
                String data = pageDataCache.get(url);
                onDataLoaded(data);
            }
            restoreEnabled = true;
            emptyView.setVisibility(View.GONE);

            // The last ten characters of a URL that holds #/day/ are stored as the data parameter,
            // so the next buildUrl appends them after #/day/ again.
            if(!TextUtils.isEmpty(url) && url.contains("#/day/")){
                queryParams.put("data", url.substring(url.length()-10));
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            onDataLoaded(title);
            // The title is cached per URL for replay in onPageFinished.
            pageDataCache.put(webView.getUrl(),title);
            restoreEnabled = false;
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            Logs.debug("CustomWebFragment","onReceivedError:errorCode=" + i);
            // Swaps the page for the error view; the reload button reverses this.
            errorView.setVisibility(View.VISIBLE);
            CustomWebFragment.this.webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        if (null != webView) {
            // The page is replaced with blank content and its history cleared. The view is then
            // removed from its parent before destroy, so the destroyed WebView is no longer
            // attached. Nulling the field makes a repeat call skip this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Must assign pagePath, because buildUrl passes it to the StringBuilder constructor, which
     * throws on null.
     */
    protected abstract void initPath();

    /**
     * Hook called from onPageFinished while the host is active; it does nothing by default.
     */
    protected void onPageLoaded(){

    }

    protected void onDataLoaded(String title){

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
