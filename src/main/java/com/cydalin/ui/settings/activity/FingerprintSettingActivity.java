/*
 * Lets the user switch fingerprint login on or off. Turning it on needs system fingerprint
 * listening. Without it, a dialog offers the system settings (request 1002), and listening is
 * checked again when that screen returns. With listening, FingerprintCheckActivity asks for the
 * password (request 1001). A true result from it leads to the fingerprint validation fragment, and
 * only that fragment's 200 reply leaves the switch on. Turning the switch off disables fingerprint
 * login and clears the saved password at once. settingChanged records whether a change took
 * effect, and onDestroy logs one usage event with the switch's final state.
 */
package com.cydalin.ui.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.utils.FingerprintHelper;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;

public class FingerprintSettingActivity extends BaseSpotmauActivity{
    /**
     * Holds this so the anonymous listeners can pass the activity where their own this would mean
     * the listener.
     */
    private Activity activity = this;
    private ToggleButton fingerprintSwitch;
    /**
     * Starts as the stored enabled flag and is later overwritten with the password check result
     * from request 1001.
     */
    private boolean checkResult;
    private boolean settingChanged;

    @Override
    public void initData() {
        bindView();
    }

    private void bindView() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_fingerprint_titlebar);
        titlebar.showBackAndTitle(ResourceUtil.getString(R.string.fingerprint_setting_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType){
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                }
            }
        });
        fingerprintSwitch = ((SettingItemView) findViewById(R.id.siv_fingerprint)).getSwitchToggleButton();
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not start the enable or disable flow.
        checkResult = FingerprintHelper.isFingerprintLoginEnabled();
        fingerprintSwitch.setChecked(checkResult);
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Calling setChecked(false) while the switch is on runs this listener again
                // through the else branch, which sets settingChanged to true. That is why every
                // revert below resets settingChanged to false only after its setChecked(false)
                // call.
                if (isChecked){
                    // 判断系统是否打开指纹监听
                    if (FingerprintHelper.isFingerprintListening()) {
                        ActivityLauncher.openFingerprintCheck(activity, 1001);
                    }else {
                        FingerprintHelper.createLoginSettingsDialog(activity).setCallback(new CustomDialog.DialogCallback() {
                            @Override
                            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                                // Only the right button leads to the system settings. Any other
                                // button puts the switch back off. The dialog is cancelled in both
                                // cases.
                                if (buttonType == CustomDialog.ButtonType.rightButton){
                                    ActivityLauncher.openSystemSettingsForResult(activity, 1002);
                                }else {
                                    fingerprintSwitch.setChecked(false);
                                    settingChanged = false;
                                }
                                dialog.cancel();
                            }
                        });
                    }
                }else {
                    // Disabling takes effect at once, with no password check, and the saved login
                    // password is cleared to null.
                    FingerprintHelper.setFingerprintLoginEnabled(false);
                    settingChanged = true;
                    TokenUtils.saveLoginPassword(null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 使用当前用户密码验证指纹
        if (resultCode == RESULT_OK && requestCode == 1001){
            if (data != null){
                checkResult = data.getBooleanExtra("fingerprint_chcek_result", false);
                if (checkResult){
                    FingerprintHelper.showFingerprintValidateFragment(activity,
                            new ResultCallback() {
                                @Override
                                public void onResultCallback(int code, Object result) {
                                    // Only a 200 from the validation fragment keeps the switch on
                                    // and marks the change. Any other code turns the switch back
                                    // off.
                                    if (code == 200){
                                        showError(ResourceUtil.getString(R.string.fingerprint_check_pwd_succeed));
                                        settingChanged = true;
                                    }else {
                                        fingerprintSwitch.setChecked(false);
                                        settingChanged = false;
                                    }
                                }
                            });
                }else {
                    fingerprintSwitch.setChecked(false);
                    settingChanged = false;
                }
            }
        }
        // 跳转系统设置页面回调
        if (requestCode == 1002){
            if(FingerprintHelper.isFingerprintListening()) {
                ActivityLauncher.openFingerprintCheck(activity, 1001);
            }else {
                fingerprintSwitch.setChecked(false);
                FingerprintHelper.setFingerprintLoginEnabled(false);
                settingChanged = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Logs only when a change took effect. The third argument picks one of two event tags from
        // the switch's final checked state.
        if (settingChanged){
            UsageLogger.uploadBehaviorEvent("geren", "geren-zhiwen", fingerprintSwitch.isChecked()?"geren-zhiwen-kaiqi" : "geren-zhiwen-guanbi", 1, null);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fingerprint_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
