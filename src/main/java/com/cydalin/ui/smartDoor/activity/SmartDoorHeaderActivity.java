/*
 * Read-only view of a lock privilege entry. It shows the bound user's name, contact and avatar
 * from the shared adapter info, hosts the open-method fragment, and forwards connection and
 * real-time status updates to it. When the device has no real-time status yet, checkInfo opens
 * settings with request 1001, and cancelling that closes this screen. Back goes through
 * finishEdit, which sets RESULT_OK only when resultOk is true.
 */
package com.cydalin.ui.smartDoor.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.request.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DLockAdapterInfo;
import com.cydalin.spotmau.dev.lockprivilege.DLockPrivilegeManager;
import com.cydalin.spotmau.dev.lockprivilege.model.LockStatusInfo;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.smartDoor.fragment.OpenMethodFragment;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingIconView;
import com.cydalin.ui.view.SettingItemView;

/**
 * 智能门锁,头部页
 */
public class SmartDoorHeaderActivity extends SmartDoorBaseActivity {
    private SmartDoorHeaderActivity activity = this;
    private SettingItemView backLockingView;

    private OpenMethodFragment infoFragment;

    private DLockAdapterInfo info;
    private boolean resultOk;

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_edit_header;
    }

    @Override
    public void initData() {
        if (!checkInfo()) {
            finish();
            return;
        }
        // 注册事件
        setupViews();
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState state) {
        if (infoFragment != null && infoFragment.isAdded()) {
            infoFragment.onConnectStateChanged(state);
        }
    }

    @Override
    public void onRealTimeStatus(LockStatusInfo info) {
        if (infoFragment != null && infoFragment.isAdded()) {
            infoFragment.onRealTimeStatusChanged(info);
        }
    }

    private boolean checkInfo() {
        if (getIntent() == null)
            return false;
        // Settings are opened but checkInfo carries on, so the info still loads and the views are
        // still built underneath.
        if (device.transformRealTimeStatus(device.getRealTimeStatus()) == null) {
            openSetting(1001);
        }
        info = DLockPrivilegeManager.getInstance().getAdapterInfo();
        // Null info returns false, and initData then finishes.
        if (info == null) {
            Logs.error("SmartDoorHeaderActivity", "info null err !!!");
            return false;
        }
        return true;
    }

    private void setupViews() {
        CustomTitlebar title = (CustomTitlebar) findViewById(R.id.tb_headeredit_title);
        title.showBackAndTitle(ResourceUtil.getString(R.string.dlock_privil_edit_title));
        title.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View view) {
                switch (type) {
                    case LeftimgBtn:
                        onBackPressed();
                        break;
                }
            }
        });
        // 基础信息
        initInfoViews();

        // 开门方式
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already in the container so a restored activity does not add a second
        // one.
        infoFragment = (OpenMethodFragment) fm.findFragmentById(R.id.fl_headeredit_content);
        if (infoFragment == null) {
            infoFragment = OpenMethodFragment.newInstance(info);
            fm.beginTransaction().add(R.id.fl_headeredit_content, infoFragment).commit();
        }

        // 回锁设置,如果不支持则隐藏
        findViewById(R.id.tv_headeredit_backlocking_title).setVisibility(isBackLockingSupported() ? View.VISIBLE : View.GONE);
        backLockingView = (SettingItemView) findViewById(R.id.siv_headeredit_backlocking);
        if (!isBackLockingSupported()) {
            backLockingView.setVisibility(View.GONE);

        } else {
            setBackLocking(info.base.backLocking);
        }
    }

    private void initInfoViews() {
        findViewById(R.id.ll_headeredit_id).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_headeredit_info).setVisibility(View.VISIBLE);

        SettingItemView nameImageView = (SettingItemView) findViewById(R.id.siv_headeredit_name);
        SettingItemView bindImageView = (SettingItemView) findViewById(R.id.siv_headeredit_bind);
        SettingIconView iconView = (SettingIconView) findViewById(R.id.siv_headeredit_icon);

        // nickname
        if (!TextUtils.isEmpty(info.bind.bind_name)) {
            nameImageView.getContentTextView().setText(info.bind.bind_name);
            StringBuffer idStr = new StringBuffer();
            idStr.append(info.bind.bind_name);
            if (!TextUtils.isEmpty(info.bind.bind_phone)) {
                idStr.append("(");
                idStr.append(info.bind.bind_phone);
                idStr.append(")");
            } else if (!TextUtils.isEmpty(info.bind.bind_email)) {
                idStr.append("(");
                idStr.append(info.bind.bind_email);
                idStr.append(")");
            }
            bindImageView.getContentTextView().setText(idStr);
        } else {
            if (!TextUtils.isEmpty(info.bind.bind_phone)) {
                nameImageView.getContentTextView().setText(info.bind.bind_phone);
                bindImageView.getContentTextView().setText(info.bind.bind_phone);
            } else {
                nameImageView.getContentTextView().setText(info.bind.bind_email);
                bindImageView.getContentTextView().setText(info.bind.bind_email);
            }
        }

        // avatar
        ImageOptions imageOptions = new ImageOptions.Builder()
                .placeholder(R.drawable.chcd_headimage_logged)
                .fallback(R.drawable.chcd_headimage_logged)
                .error(R.drawable.chcd_headimage_logged)
                .radius(ResourceUtil.getDimen(R.dimen.public_radius_full))
                .build();

        // Loaded with round corners and the same placeholder, fallback and error image as the edit
        // screen.
        ImageLoader.showWithOptions(this, info.bind.bind_avatar, iconView.getIvIcon(), imageOptions);
    }

    private void setBackLocking(boolean enable) {
        // Stops the switch's loading state before setting its checked state.
        backLockingView.stopSwitchLoading();
        backLockingView.getSwitchToggleButton().setChecked(enable);
    }

    private void openSetting(int requestCode) {
        ActivityLauncher.startSettingForResult(activity, device.id, requestCode);
    }

    private void finishEdit() {
        // Without resultOk the caller gets the default result.
        if (resultOk) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.debug("SmartDoorHeaderActivity", "requestCode == " + requestCode +
                ",resultCode == " + resultCode + ",intent == " + (data != null));
        // Only a cancel from the settings request 1001 closes this screen; other results are just
        // logged.
        if (resultCode == RESULT_CANCELED && requestCode == 1001) {
            // 取消,直接结束本界面
            finish();
        }
    }

    // 是否支持回锁功能
    private boolean isBackLockingSupported() {
        return false;
    }

    @Override
    public void onBackPressed() {
        finishEdit();
    }

}
