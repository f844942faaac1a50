/*
 * Shows the daily home-event page and lets the user narrow it with a filter dialog. The dialog's
 * selections are written into the shared queryParams before the URL is reloaded. onResume reloads
 * in two cases: when the current home has changed, which also resets the filter, or when a pending
 * device id is set, which selects that device first. JavaScript requests to play a camera video go
 * to ActivityLauncher.openMdbFaceRecogMsg with the given device id and path.
 */
package com.cydalin.ui.message.web;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.log.Logs;
import com.cydalin.common.log.Logs;
import com.cydalin.common.view.CustomWebview;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.core.js.JsParams;
import com.cydalin.core.js.RequestAction;
import com.cydalin.core.js.bean.VideoPlayInfo;
import com.cydalin.core.url.UrlBuilder;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.manage.FamilyManager;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.message.filter.FilterDialogFragment;
import com.cydalin.ui.message.filter.FilterItem;
import com.cydalin.util.ScreenMetrics;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;

public class LogFragment extends CustomWebFragment {

    private WebMessageFilter filterHelper;
    private FilterDialogFragment filterDialog;

    private String pendingDeviceId = "";

    public LogFragment() {
        super();
        // The filter is bound to the same queryParams map this fragment builds URLs from.
        filterHelper = new WebMessageFilter("log",queryParams);
    }

    @Override
    protected void initPath() {
        pagePath = UrlBuilder.buildAltHttpUrl(true,"/homeevent/daily/");
        // screen_model=1 is added when the short side exceeds 1000 density-independent units, e.g.
        // 2000 px at density 1.5 gives about 1333.
        if(ScreenMetrics.shortSide / ScreenMetrics.density > 1000.0F){
            queryParams.put("screen_model","1");
        }
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        webView.setOnJsReqListener(new CustomWebview.JsRequestListener() {
            @Override
            public void onJsRequest(RequestAction action, String data) {
                // Only the video-play request is handled. Its data is parsed from JSON as JsParams
                // wrapping VideoPlayInfo, and a missing params object or empty path only shows a
                // toast.
                if(action == RequestAction.SP_APP_PLAY_IPC_VIDEO){
                    Gson gson = new Gson();
                    Type type = new TypeToken<JsParams<VideoPlayInfo>>(){}.getType();
                    JsParams<VideoPlayInfo> params = gson.fromJson(data,type);
                    Logs.debug("LogFragment","##" + params.params);
                    if(params.params == null || params.params.getPath() == null || params.params.getPath().isEmpty()){
                        ToastUtils.showShort(hostActivity, R.string.no_video_error_hint);
                    }else{
                        ActivityLauncher.openMdbFaceRecogMsg(hostActivity,params.params.getDeviceId(), params.params.getPath());
                    }
                }
            }
        });
        webView.getSettings().setAppCacheEnabled(true);
        // Each time views are bound, a fresh filter over the same map replaces the one built in
        // the constructor.
        filterHelper = new WebMessageFilter("log",queryParams);
    }

    @Override
    protected void onPageLoaded() {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // Elapsed seconds since onUrlLoading, with one decimal, e.g. 1234 ms gives 1.2.
        String loadingTime = decimalFormat.format((System.currentTimeMillis() - loadStartTime)/1000.0);
    }

    @Override
    public void onResume() {
        super.onResume();
        String lastHomeId = queryParams.get("home_id");
        String currentHomeId = String.valueOf(FamilyManager.getId());
        // device_id is dropped on every resume, so it survives only when the pending-device branch
        // puts it back.
        queryParams.remove("device_id");
        // A home change wins over a pending device: the filter is reset and the page reloads with
        // the new home_id.
        if(!currentHomeId.equals(lastHomeId)){
            queryParams.put("home_id",currentHomeId);
            Logs.debug("LogFragment","switch home refresh h5 message");
            resetFilter();
            webView.startUrlLoading(buildUrl());
        }else if(!TextUtils.isEmpty(pendingDeviceId)){
            filterHelper.selectByValue(pendingDeviceId);
            filterHelper.fillQueryParams(queryParams);
            queryParams.put("device_id",pendingDeviceId);
            if(filterDialog != null){
                filterDialog.refresh();
            }
            webView.startUrlLoading(buildUrl());
        }

        // The pending id is consumed whichever branch ran.
        pendingDeviceId = "";
    }

    public void showFilterDialog(){
        // The dialog and its confirm listener are created once and reused until resetFilter drops
        // them.
        if(filterDialog == null) {
            filterDialog = new FilterDialogFragment(filterHelper);
            filterDialog.setListener(new FilterDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm(List<FilterItem> filterItems) {
                    filterHelper.fillQueryParams(queryParams);
                    webView.startUrlLoading(buildUrl());
                }
            });
        }
        if(!filterDialog.isVisible()) {
            // Before showing, the options are merged with any devices or zones added since they
            // were built.
            filterHelper.refreshOptions();
            if(filterDialog != null){
                filterDialog.refresh();
            }
            filterDialog.show(getFragmentManager(), "filter");
        }
    }

    public void resetFilter(){
        // Dropping the dialog makes the next showFilterDialog build a new one.
        filterDialog = null;
        filterHelper.clearOptions();
    }
}
