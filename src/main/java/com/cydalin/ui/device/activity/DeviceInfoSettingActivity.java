/*
 * Shows the settings screen for one device by hosting a DeviceSettingFragment for the device id in
 * the launching intent. initData shows an error and closes when the id does not resolve. Otherwise
 * it sets a title that differs for a central box, sets up the back button and attaches the
 * fragment once.
 */
package com.cydalin.ui.device.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.dialog.DeviceSettingFragment;
import com.cydalin.ui.view.CustomTitlebar;

public class DeviceInfoSettingActivity extends BaseSpotmauActivity {

    private CustomTitlebar titleBar;
    private DeviceSettingFragment settingsFragment;

    @Override
    public void initData() {
        String devId = getIntent().getStringExtra("device_id");
        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
        // The title and fragment are set up only for a resolved device; an unknown or missing id
        // ends here after the error message.
        if (device == null) {
            showError(ResourceUtil.getString(R.string.global_invalid_device));
            finish();
            return;
        }
        titleBar = (CustomTitlebar) findViewById(R.id.tb_device_info_titlebarview);

        // CentralBox devices get the box settings title; every other category gets the general
        // device info title.
        if (device.category == CategoryType.CentralBox) {
            titleBar.showBackAndTitle(getString(R.string.device_set_box));
        } else {
            titleBar.showBackAndTitle(getString(R.string.device_info));
        }
        titleBar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType id, View v) {
                switch (id){
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        // When the activity is recreated, the fragment manager restores the existing fragment into
        // this container. A new one is therefore added only when none is found, and adding it
        // every time would stack two copies.
        settingsFragment = (DeviceSettingFragment) fm.findFragmentById(R.id.fl_device_info_content);
        if (settingsFragment == null) {
            settingsFragment = DeviceSettingFragment.newInstance(devId);
            fm.beginTransaction().add(R.id.fl_device_info_content, settingsFragment).commit();
        }
    }

    /**
     * 获取当前界面布局文件的ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_device_info_settings;
    }

    /**
     * 获取当前界面的presenter,无则为null
     */
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
