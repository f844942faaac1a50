/*
 * Hosts one IP camera settings section picked by the "mdb_setting_item_type" extra: 1 is base
 * info, 2 camera, 3 video, 4 sound and 5 storage, with 1 as the default. initData first resolves
 * the "device_id" extra to a BaseIPC through DeviceCenter and finishes if that fails. It then sets
 * the matching title and adds the section fragment, passing it the device id in its arguments. The
 * left title button closes the screen.
 */
package com.cydalin.ui.ipc.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.ipc.setting.camera.CameraSettingFragment;
import com.cydalin.ui.ipc.setting.a.BaseInfoFragment;
import com.cydalin.ui.ipc.setting.sound.SoundSettingFragment;
import com.cydalin.ui.ipc.setting.storage.StorageSettingFragment;
import com.cydalin.ui.ipc.setting.video.VideoSettingFragment;
import com.cydalin.ui.view.CustomTitlebar;

public class MIPCSettingActivity extends BaseSpotmauActivity {
    private String titleText;
    private CustomTitlebar titleBar;
    /**
     * Set in loadDevice before the device lookup, so it holds its value whenever initData gets
     * past that check.
     */
    private int settingItemType;
    private BaseIPC device;
    @Override
    public int getLayoutId() {
        return R.layout.activity_mipc_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        if (!loadDevice()) {
            finish();
            return;
        }
        setupTitleBar();

        // The fragment is created only when the container is empty; after recreation the restored
        // fragment is kept instead of a second one being added on top.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment == null) {
            switch (settingItemType) {
                case 1:
                    fragment = BaseInfoFragment.newInstance();
                    break;
                case 2:
                    fragment = CameraSettingFragment.newInstance();
                    break;
                case 3:
                    fragment = VideoSettingFragment.newInstance();
                    break;
                case 4:
                    fragment = SoundSettingFragment.newInstance();
                    break;
                case 5:
                    fragment = StorageSettingFragment.newInstance();
                    break;
            }
            // A type outside 1 to 5 leaves fragment null, so nothing is added and the content area
            // stays empty.
            if (fragment != null) {
                Bundle inValues = new Bundle();
                // Passes the resolved device's id, not the raw extra, under the same "device_id"
                // key.
                inValues.putString("device_id", device.id);
                fragment.setArguments(inValues);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_content, fragment);
                transaction.commit();
            }
        }

    }

    /**
     * Returns true only when the intent exists, its id is non-empty and DeviceCenter returns a
     * BaseIPC; a null lookup fails the instanceof test.
     */
    private boolean loadDevice() {
        Intent valueIntent = getIntent();
        if (valueIntent != null) {
            String deviceId = valueIntent.getStringExtra("device_id");
            settingItemType = valueIntent.getIntExtra("mdb_setting_item_type", 1);
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
                if(deviceBase instanceof BaseIPC){
                    device = (BaseIPC) deviceBase;
                    return true;
                }
            }
        }
        return false;
    }

    private void setupTitleBar() {
        // Uses the same 1 to 5 numbering as the fragment switch; any other type leaves titleText
        // null.
        switch (settingItemType) {
            case 1:
                titleText = getString(R.string.onekey_edit_inf);
                break;
            case 2:
                titleText = getString(R.string.ipc_setting_set);
                break;
            case 3:
                titleText = getString(R.string.mdb_video_setting);
                break;
            case 4:
                titleText = getString(R.string.ipc_dev_voice);
                break;
            case 5:
                titleText = getString(R.string.mdb_dev_store);
                break;
        }

        titleBar = findViewById(R.id.title_bar);
        titleBar.showBackAndTitle(titleText);
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                switch (buttonType) {
                    // Only the left image button closes the screen; other title bar buttons are
                    // ignored.
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
