/*
 * Hosts one door lock settings screen as a fragment chosen by the "type" extra, titled by the
 * "title" extra, for the DoorLock named by "deviceId". initData finishes the page when readIntent
 * finds no such lock. Otherwise initContent wires the title bar, adds or reuses the fragment in
 * the content area, and asks the lock for its real-time status when it is reachable.
 * settingFragment is shared with onActivityResult, which passes results on to the fragment on
 * screen.
 */
package com.cydalin.ui.doorlock.setting;

import android.content.Intent;
import android.view.View;

import com.cydalin.base.BaseFragment;
import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.ui.device.dialog.DeviceSettingFragment;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.setting.contract.DoorlockSettingInfoFragment;
import com.cydalin.ui.doorlock.setting.temppwd.TempPwdFragment;
import com.cydalin.ui.doorlock.privilegelist.UserListFragment;
import com.cydalin.ui.view.CustomTitlebar;

public class DoorlockInfoActivity extends BaseMvpActivity {

    private DoorlockSettingType settingType;
    private String title;
    private DoorLock doorLock;

    private BaseFragment settingFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_info;
    }

    @Override
    public void initData() {
        if (!readIntent()) {
            finish();
            return;
        }
        initContent();
    }

    private void initContent() {
        CustomTitlebar title_view = (CustomTitlebar) findViewById(R.id.tb_dlcok_info_titlebarview);
        title_view.showBackAndTitle(title);

        title_view.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    // The right icon is added only for the user list below; its click goes to
                    // listener when one is set, and any other button closes the page.
                    case RightimgBtn:
                        if (listener != null) {
                            listener.onViewClick(view);
                        }
                        break;
                    default:
                        finish();
                        break;
                }
            }
        });

        Logs.debug("name-->", "mFromType : " + settingType);
        switch (settingType) {
            case from_user:
                // Locks with unlocking disabled get the UserListFragment from the privilegelist
                // package; the others get the one from the userlist presenter package.
                if (doorLock.isUnlockDisabled()) {
                    settingFragment = UserListFragment.newInstance(doorLock.id);
                } else {
                    settingFragment = com.cydalin.ui.doorlock.userlist.presenter.UserListFragment.newInstance(doorLock.id);
                }
                title_view.showBackTitleAndRightIcon(title, R.drawable.btn_title_icon_add_selector);
                break;
            case from_pwd:
                settingFragment = TempPwdFragment.newInstance(doorLock.id);
                break;
            case from_config:
            case from_alarm:
            case from_mode:
            case from_wifi:
                // These four types share one fragment, which tells them apart by the enum ordinal
                // passed here.
                settingFragment = DoorlockSettingInfoFragment.newInstance(doorLock.id, settingType.ordinal());
                break;
            case from_info:
                settingFragment = DeviceSettingFragment.newInstance(doorLock.id);
                break;
        }
        // Types outside the switch leave the content area empty, but the status checks below still
        // run.
        // After the activity is recreated, the fragment manager has already restored the fragment.
        BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_dlock_info_content);
        // Pointing settingFragment at the restored instance makes onActivityResult reach the
        // fragment on screen rather than the new one built in the switch.
        if (restored != null)
            settingFragment = restored;
        else if (settingFragment != null)
            getSupportFragmentManager().beginTransaction().add(R.id.fl_dlock_info_content, settingFragment).commit();

        // Status is queried only when the lock is reachable over Bluetooth or remotely.
        if (doorLock.isBLEConnected() || doorLock.isRemoteConnected()) {
            // When no parsed status exists yet, it is requested without a callback and the method
            // returns, so the loading path below is skipped for this visit.
            if (doorLock.transformRealTimeStatus(doorLock.getRealTimeStatus()) == null) {
                doorLock.queryRealTimeStatus(null);
                return;
            }

            // A second query with a loading message runs only for the config and alarm pages of a
            // lock with unlocking disabled that is reached remotely and not over Bluetooth; a code
            // other than 200 shows a failure toast.
            if (doorLock.isUnlockDisabled() && (settingType == DoorlockSettingType.from_config
                            || settingType == DoorlockSettingType.from_alarm) && !doorLock.isBLEConnected()) {
                showMessage(ResourceUtil.getString(R.string.global_loading));
                doorLock.queryRealTimeStatus(new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int err, String data) {
                        showLoading();
                        if (err != 200) {
                            showTipToast(R.string.global_loading_status_fail);
                        }
                    }
                });
            }
        }
    }

    private boolean readIntent() {
        // The "type" extra defaults to 0 when absent, and the title may be null.
        settingType = DoorlockSettingType.valueOf(getIntent().getIntExtra("type", 0));
        title = getIntent().getStringExtra("title");
        String deviceId = getIntent().getStringExtra("deviceId");

        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        if (device instanceof DoorLock) {
            doorLock = (DoorLock) device;
        }

        // Returns false when the id is unknown or the device is not a DoorLock, and initData then
        // finishes the page.
        return doorLock != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check matters because settingFragment stays null when the type matched no case and
        // nothing was restored.
        if (settingFragment != null)
            settingFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected DoorlockPresenter createPresenter() {
        return null;
    }
}
