/*
 * Startup screen that checks permissions before continuing into the app. SplashPresenter is
 * created in initListener, and initData immediately asks it to check permissions, so initListener
 * has to run first. The presenter may call showPermissionDialog with the missing permissions.
 * Approving sends a system request with code 1, and onRequestPermissionsResult finishes on any
 * refusal or calls presenter.enterMain once all are granted. goToGuide hands over to GuideActivity
 * and closes this screen.
 */
package com.cydalin.ui.entrance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.entrance.presenter.SplashPresenter;
import com.cydalin.ui.message.push.PushBrandManager;
import com.cydalin.ui.view.CustomDialog;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * (启动页面)
 */
@SuppressLint("ResourceAsColor")
public class SplashActivity extends BaseSpotmauActivity{
    public static final String TAG = "SplashActivity";
    private SplashPresenter presenter;
    private final int requestCode =1;
    private CustomDialog permissionDialog = null;
    private CustomDialog homeDialog = null;
    private Handler handler;
    private CustomDialog tipDialog = null;
    private GifDrawable gifDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base class runs its
        // setup.
        AppContext.getInstance().loaded = true;
        super.onCreate(savedInstanceState);

        setFullscreenFlags(); // 设置全屏

        //连接Push
        PushBrandManager.getInstance().connectHms(this);
    }

    /** 隐藏导航栏，进入沉浸式全屏 */
    private void setFullscreenFlags(){
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (layoutParams != null) {
                layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                getWindow().setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void initData() {
        presenter.checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullscreenFlags();

        /** 记录启动 */
        UsageLogger.logSystemKeyValue("startup","0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each is released only when present; pending messages are dropped so none run after
        // destroy.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if (gifDrawable != null){
            gifDrawable.recycle();
        }
    }

    @Override
    public void initListener() {
        presenter = new SplashPresenter(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes skip this check and go straight to super.
        if (requestCode == this.requestCode) {
            //判断是否已经给了权限
            if (grantResults.length < 1) {
                //申请失败
                finish();
                return;
            }
            // Every requested permission must be granted; with three requested and one denied, the
            // screen finishes without entering.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //用户不允许,不能使用 finish 掉
                    finish();
                    return;
                }
            }
            //用户允许该权限
            presenter.enterMain();
        }
        // Reached only for other codes or after enterMain, because the finish paths return before
        // it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected boolean canShowUpgradeDialog() {
        return false;
    }

    @Override
    protected boolean useStatusBar() {
        return false;
    }

    /**
     * 跳转到引导图界面
     */
    public void goToGuide(){
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    public void showPermissionDialog(final List<String> permissions){
        // The dialog is built once and reused; only its callback is replaced on each call, so it
        // captures the latest permission list.
        if (this.permissionDialog == null){
            this.permissionDialog = new CustomDialog(this);
            this.permissionDialog.setTitle(R.string.family_del_home_dialog_title);
            this.permissionDialog.setMessage(R.string.permission_dialog_text);
            this.permissionDialog.setButtonTexts(R.string.str_gobal_cancel, R.string.global_permission_approval);
            // Back and outside touches cannot dismiss it, so the user must pick one of the two
            // buttons.
            this.permissionDialog.setCancelable(false);
            this.permissionDialog.setCanceledOnTouchOutside(false);
            this.permissionDialog.setTitleLineVisible(true);
            this.permissionDialog.setDividerVisible(true);
            this.permissionDialog.setTitleColor(R.color.public_color_text_alert);
            this.permissionDialog.setButtonBarBackground(0);
        }

        this.permissionDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                switch(type){
                    case leftButton:// 取消
                        //取消后结束APP
                        dialog.cancel();
                        // Declining closes this screen, which ends the startup flow.
                        finish();
                        break;

                    case rightButton:// 确定
                        dialog.cancel();
                        // Uses the same requestCode so that onRequestPermissionsResult recognises
                        // the answer.
                        ActivityCompat.requestPermissions(SplashActivity.this,
                                permissions.toArray(new String[permissions.size()]), requestCode);
                        break;

                    default:
                        break;
                }
            }
        });

        permissionDialog.show();
    }
}
