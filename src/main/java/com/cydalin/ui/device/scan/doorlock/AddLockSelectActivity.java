/*
 * Lets the user pick a kind of door lock and opens the matching add flow. The on* methods take a
 * View, which matches the signature of a click handler. The Wi-Fi lock option needs at least one
 * central box, and without one a dialog offers to add a box first. The two Bluetooth options pass
 * the lock-type strings that AddBlueLockActivity compares its lockType against.
 */
package com.cydalin.ui.device.scan.doorlock;

import android.content.Intent;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.dev.cbox.CBox;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.scan.doorlock.wificloudlock.AddWifiCloudLockActivity;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 门锁选择.
 */

public class AddLockSelectActivity extends BaseSpotmauActivity {
    @Override
    public int getLayoutId() {
        return R.layout.lock_add_select_activity;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        CustomTitlebar titleBar = (CustomTitlebar) findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(getString(R.string.lock_add_select_title));
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void onWifiLock(View view) {
        // With no central box, the guide is not opened; only the dialog is shown.
        if (hasNoCentralBox()) {
            showTipsDialog(R.string.add_dev_check_no_cbox_tips);
            return;
        }
        ActivityLauncher.openAddDeviceGuide(this, CategoryType.DoorLock);
    }

    public void onBluetoothLock(View view) {
        // Both Bluetooth options open the same activity; only the type string differs.
        ActivityLauncher.openAddBlueLock(this, "bluetooth_lock_type_wifi");
    }

    public void onOnlyBluetoothLock(View view) {
        ActivityLauncher.openAddBlueLock(this, "bluetooth_lock_just_bluetooth");
    }

    public void onCloudLock(View view) {
        startActivity(new Intent(this, AddWifiCloudLockActivity.class));
    }

    private boolean hasNoCentralBox() {
        // True when DeviceCenter holds no CBox devices, since a size is never negative.
        return DeviceCenter.getInstance().getDevicesByClass(CBox.class).size() <= 0;
    }

    private void showTipsDialog(int title_id) {
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitle(R.string.common_dialog_title);
        customDialog.setMessage(title_id);
        customDialog.setButtonTexts(R.string.btn_cancle, R.string.doorlock_add_user_dialog_add_psw);
        // Any button dismisses the dialog. Only the right button opens the add-device flow, with
        // the central box as the device to add and the door lock as the second category.
        customDialog.setCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType button, CustomDialog dg) {
                dg.dismiss();
                switch (button) {
                    case rightButton:
                        ActivityLauncher.openAddDevice(AddLockSelectActivity.this, CategoryType.CentralBox, CategoryType.DoorLock);
                        break;
                    default:
                        break;
                }
            }
        });
        customDialog.show();
    }
}
