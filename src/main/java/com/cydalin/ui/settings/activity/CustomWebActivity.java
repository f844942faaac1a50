/*
 * Extends the shared web screen with back handling, optional zoom and cache settings taken from
 * intent extras, a fixed title for one URL path, and a handler that turns script requests from the
 * page into native actions. initData runs the parent setup first, then configures the title bar
 * and web view, and registers the script listener last. Script requests open other screens, show a
 * call confirmation, hand off to an external app, or close this screen.
 */
package com.cydalin.ui.settings.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.CustomWebview;
import com.cydalin.core.js.RequestAction;
import com.cydalin.spotmau.R;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.WebSpotmauActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * Web
 */

public class CustomWebActivity extends WebSpotmauActivity {


    @Override
    public void initData() {
        // titleBar and webView come from the parent class and are used below, so the parent setup
        // runs before either is touched.
        super.initData();

        // 标题栏返回事件监听
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // Only the left image button closes the screen; any other title-bar button is
                // ignored.
                switch (buttonType) {
                    case LeftimgBtn:    //返回
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });


        // 显示底部分割线
        if (getIntent().getBooleanExtra("show_divider", false)) {
            titleBar.setBottomLineVisibility(true);
        }

        // 根据传入的参数，是否支持缩放
        WebSettings settings = webView.getSettings();
        // Pinch zoom is enabled with the built-in controls, but setDisplayZoomControls(false)
        // hides the on-screen zoom buttons.
        if (getIntent().getBooleanExtra("support_zoom", false)) {
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }

        // LOAD_DEFAULT uses cached content when it is valid and the network otherwise; both cache
        // settings apply whether or not zoom was requested.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAppCacheEnabled(true);

        //监听js请求
        initJsListener();
    }

    /**
     * 设置title
     *
     * @param title
     */
    @Override
    protected void setTitleText(String title) {
        // url comes from the parent class; any URL containing this path gets the fixed device-log
        // title, and every other page's title passes through unchanged.
        if (url.contains("/homeevent/daily/")) {    //日志每日详情，标题固定
            super.setTitleText(ResourceUtil.getString(R.string.logfilter_device_title));
        } else {
            super.setTitleText(title);
        }
    }

    /**
     * 监听js请求
     */
    private void initJsListener() {

        webView.setOnJsReqListener(new CustomWebview.JsRequestListener() {
            @Override
            public void onJsRequest(RequestAction requestAction, String data) {
                // Each case maps one request action from the page to a native step; the data
                // string is not read here, and actions not listed are ignored.
                switch (requestAction) {
                    case SP_APP_PHONE_CALL:     //拨打售后电话
                        showCallDialog();
                        break;
                    case SP_APP_CUSTOM_SERVICE:   //进入客服中心
                        ActivityLauncher.openFeedback(CustomWebActivity.this);
                        break;
                    case SP_APP_CLOUD_STORAGE:   //进入云存储界面
                        ActivityLauncher.openCommonCloudStore(CustomWebActivity.this);
                        break;
                    case SP_APP_WEIXIN_BIND:  //使用微信公众号绑定
                        bindWeixin();
                        break;
                    // After finish the switch reaches default, which only breaks.
                    case SP_APP_WEB_FINISH:  //返回处理
                        finish();
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 拨号提示
     */
    private void showCallDialog() {
        CustomDialog dialog = new CustomDialog(this);
        // The same number is shown in the message and dialed by the right button, so both literals
        // change together.
        dialog.setMessage("400-555-0100");
        dialog.setButtonTexts("取消", "呼叫");
        dialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                // The left button only cancels; the right button starts the dial and then cancels
                // the dialog.
                switch (buttonType) {
                    case leftButton:
                        customDialog.cancel();
                        break;
                    case rightButton:
                        ActivityLauncher.dialPhone(CustomWebActivity.this, "400-555-0100");
                        customDialog.cancel();
                        break;
                }
            }
        });
        dialog.show();
    }


    /**
     * 使用微信公众号进行绑定
     */
    private void bindWeixin() {
        try {
            // Builds an explicit launcher intent for the given package and activity; NEW_TASK lets
            // the external app start in its own task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            // If the app is not installed, startActivity throws ActivityNotFoundException and none
            // of the steps below run, so the result, broadcast and finish happen only after a
            // successful launch.
            startActivity(intent);
            setResult(RESULT_OK);
            // Sends the wx_bind_action broadcast to any registered receiver, and the caller gets
            // RESULT_OK once this screen finishes.
            sendBroadcast(new Intent("wx_bind_action"));
            finish();
        } catch (ActivityNotFoundException e1) {
            //没有安装微信
            showTipToast(R.string.submsg_wx_no_found);
        }
    }

}
