/*
 * Renames a device. initView looks up the device from the "deviceId" extra, finishing with an
 * error if it is unknown, and pre-fills the field with the "deviceName" extra. Saving sends the
 * name through the device API. On status 200 it updates DeviceCenter and closes; on any other
 * status it shows a failure toast and stays open.
 */
package com.cydalin.ui.device.activity;

import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.adapter.CustomUserEditText;
import com.cydalin.ui.view.CustomTitlebar;

public class ModifyDevNameActivity extends BaseSpotmauActivity
{
    private DeviceBase device;
    private CustomUserEditText nameEditText;

    @Override
    public void initView()
    {
        String deviceId = getIntent().getStringExtra("deviceId");
        String devName = getIntent().getStringExtra("deviceName");

        device = DeviceCenter.getInstance().getDevice(deviceId);

        // The screen must finish here, before the title bar is wired, because saveDeviceName uses
        // device.
        if (device == null)
        {
            showError(ResourceUtil.getString(R.string.global_invalid_device));
            finish();
            return;
        }

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_dev_name_title);
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.modifydevname_title),
                ResourceUtil.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View v) {
                switch (type)
                {
                    case LeftimgBtn:{
                        finish();
                        break;
                    }
                    case RighttvBtn:{
                        saveDeviceName();
                        break;
                    }
                }
            }
        });

        nameEditText = (CustomUserEditText) findViewById(R.id.et_dev_name);
        nameEditText.setTextMsg(devName);
        nameEditText.setHintMsg(ResourceUtil.getString(R.string.modifydevname_hint));
    }

    /**
     * newName is final so the callback can store the same string that was sent to the API.
     */
    private void saveDeviceName()
    {
        showMessage(ResourceUtil.getString(R.string.modifydevname_ing));
        final String newName = nameEditText.getText();
        ServiceLocator.getDeviceApi().modifyDeviceName("modifyname", device,
                newName, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, String data)
            {
                showLoading();
                if (200 == statusCode)
                {
                    // DeviceCenter's local record gets the new name only after the server returns
                    // 200.
                    DeviceCenter.getInstance().bindDevice(device, newName);
                    showTipToast(R.string.modifydevname_succ);
                    finish();
                    return;
                }
                // Any status other than 200 lands here, and the field keeps the typed text so the
                // user can try again.
                showTipToast(R.string.modifydevname_fail);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_devname;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
