/*
 * Shows a web-based support center with a custom title bar: back navigates in the page or
 * finishes, the more icon opens a two-item menu, and a right text button goes to MainActivity. A
 * log upload runs as menu item, then confirm dialog, then startLogUpload, which sets the uploading
 * flag in the Logs config and starts LogComponent. LogUploadReceiver, registered in onCreate and
 * removed in onDestroy, takes the completion broadcast, clears the flag and shows a success or
 * failure toast. setTitleText decides, for each page title, which title-bar buttons are visible,
 * using hideSkipButton read from the launch intent.
 */
package com.cydalin.ui.settings.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.Log.upload.LogComponent;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.ui.WebSpotmauActivity;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.ListMenuPopup;

/**
 * 支持中心
 */
public class SuppotsWebActivity extends WebSpotmauActivity {

    private Context activityContext;
    private LogUploadReceiver logUploadReceiver;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for showMoreMenu, which loads the menu labels through it.
        activityContext = this;
        registerLogUploadReceiver();
    }

    @Override protected void onDestroy() {
        // Removed before super.onDestroy to mirror the registration in onCreate.
        unregisterLogUploadReceiver();
        super.onDestroy();

    }

    private void registerLogUploadReceiver() {
        logUploadReceiver = new LogUploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU");
        // The same receiver is registered both with the local broadcast manager and as a regular
        // receiver, so a result sent either way is handled; unregisterLogUploadReceiver must undo
        // both.
        LocalBroadcastManager.getInstance(activity).registerReceiver(logUploadReceiver, filter);
        activity.registerReceiver(logUploadReceiver, filter);
    }

    private void unregisterLogUploadReceiver(){
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(logUploadReceiver);
        activity.unregisterReceiver(logUploadReceiver);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override protected void loadIntentParams() {
        super.loadIntentParams();
        Intent intent = getIntent();
        // A missing extra counts as false, and setTitleText reads this to decide whether any page
        // shows the skip text.
        this.hideSkipButton = intent.getBooleanExtra("key_hide_skip", false);
    }

    private ListMenuPopup popupMenu;
    private boolean hideSkipButton = false;

    @Override public void initData() {
        super.initData();


        titleBar.setTitleAndRightImage(ResourceUtil.getString(R.string.support_title), R.drawable.btn_public_title_more);
        // The second right icon starts hidden, and setTitleText turns it on per page.
        titleBar.setRightIV2Visible(false);

        this.titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {

            @Override public void onButtonClick(CustomTitlebar.ButtonType type, View widget) {
                switch (type) {
                    case LeftimgBtn: {
                        goBackOrFinish();
                    }
                    break;
                    case RightimgBtn: {
                        showMoreMenu(widget);
                    }
                    break;
                    case RighttvBtn: {
                        // This text button is visible only as the skip label on the pages picked
                        // in setTitleText; it opens MainActivity and closes this screen.
                        Intent intent = new Intent(SuppotsWebActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
            }
        });

        // The cache is cleared first and app caching is then turned on for what loads next.
        this.webView.clearCache(true);
        this.webView.getSettings().setAppCacheEnabled(true);
    }

    private void showMoreMenu(View anchor) {

        // The popup and its listener are built on the first tap and reused afterwards.
        if (popupMenu == null) {
            String[] arrMenu = activityContext.getResources().getStringArray(R.array.arr_suport);
            popupMenu = new ListMenuPopup(this, arrMenu);

            popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    switch (position) {

                        case 0: {
                            //意见反馈
                            String url = "https://help.example/inquiry/add";
                            // The feedback page loads in this same web view instead of a new
                            // screen.
                            webView.startUrlLoading(url);
                        }
                        break;
                        case 1: {
                            //上传日志
                            showUploadLogDialog();
                        }
                        break;

                    }
                    // Every item click, including an unhandled position, dismisses the menu.
                    popupMenu.dismiss();
                }
            });
        }

        if (!popupMenu.isShowing()) {
            popupMenu.showAsDropDown(anchor, ResourceUtil.getDimen(R.dimen.list_menu_show_x), -ResourceUtil.getDimen(R.dimen.public_list_margin));
        }
    }

    private CustomDialog logUploadDialog;

    private void showUploadLogDialog() {
        // The dialog is built once, but its callback is set again on every call.
        if (logUploadDialog == null) {
            logUploadDialog = new CustomDialog(this);
            logUploadDialog.setTitle(R.string.common_important_tips);
            logUploadDialog.setMessage(R.string.msg_box_upload_log_content_tips);
            logUploadDialog.getMessageView().setTextColor(ResourceUtil.getColor(R.color.public_color_main));
            logUploadDialog.setButtonTexts(R.string.btn_cancle, R.string.btn_ok);
        }
        logUploadDialog.setCanceledOnTouchOutside(false);
        logUploadDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch (type) {
                    case leftButton:
                        dialog.dismiss();
                        break;
                    case rightButton:
                        // The upload starts before the dialog is dismissed; cancel just dismisses
                        // it.
                        startLogUpload();
                        dialog.dismiss();
                        break;
                }
            }
        });

        if (!logUploadDialog.isShowing()) {
            logUploadDialog.show();
        }

    }

    // 上传日志
    private void startLogUpload(){
        // The flag set here is cleared again by LogUploadReceiver when the completion broadcast
        // arrives.
        Logs.getConfig().setUploading(true);
        showMessage(ResourceUtil.getString(R.string.settings_log_uploading));
        LogComponent logc = ComponentHub.getComponent(LogComponent.class);
        logc.startUpload();
    }

    /**
     * A title such as "help#showAdd" is cut to "help" and shows the second icon; "help#" splits
     * into one part, so the title stays "help#". The device-feedback title also shows the icon.
     * When hideSkipButton is set, four fixed page titles show the skip text and hide that icon
     * instead.
     */
    @Override protected void setTitleText(String title) {
        boolean isShow = false;
        if (title.contains("#")) {
            String[] titleSupport = title.split("#");
            if (titleSupport.length >= 2) {
                title = titleSupport[0];
                if ("showAdd".equals(titleSupport[1])) {
                    isShow = true;
                }
            }
        }

        isShow = title.equals(ResourceUtil.getString(R.string.titlebar_menu_device_feedback)) || isShow;

        titleBar.setRightIV2Visible(isShow);

        if (hideSkipButton) {
            if (title.equals("产品安装") || title.equals("查看进度") || title.equals("安装确认") || title.equals("导入安装单号")) {
                titleBar.setRightTxt(getResources().getString(R.string.global_skip));
                titleBar.setRightIV2Visible(false);
            } else {
                titleBar.setRightTxtVisibility(false);
            }
        } else {
            titleBar.setRightTxtVisibility(false);
        }

        super.setTitleText(title);
    }

    /**
     * 上传日志广播
     */
    class LogUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            // A broadcast with no action is ignored.
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "com.cydalin.spotmau.Log.Service.LOG_UPLOAD_SU": {
                    Logs.getConfig().setUploading(false);
                    showLoading();
                    // A missing "upload" extra counts as a failed upload.
                    boolean su = intent.getBooleanExtra("upload", false);
                    Logs.debug("LogUpload", "onReceive: uploadStatus=" + su);
                    if (su) {
                        showTipToast(R.string.settings_log_upload_success);
                    } else {
                        showTipToast(R.string.settings_log_upload_failed);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
