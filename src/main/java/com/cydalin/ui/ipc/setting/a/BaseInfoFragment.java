/*
 * Screen that shows a camera's basic info (name, position, type, id, serial, Wi-Fi name and
 * signal) as the View side of SettingContract. shouldInitView resolves the camera from the
 * "device_id" argument through DeviceCenter, and initView then finds the rows. The presenter,
 * built around a BaseInfoModel of that camera, fills the rows through the show methods. Taps on
 * the name, position and log rows go to the presenter, which answers with openDevice,
 * openSettings, showNoPermission or openPreview. onResume calls start, so the values refresh each
 * time the screen returns.
 */
package com.cydalin.ui.ipc.setting.a;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cydalin.base.MvpContract;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.BasePresenterFragment;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.view.SettingItemView;

public class BaseInfoFragment extends BasePresenterFragment implements View.OnClickListener,SettingContract.View {
    private SettingItemView nameItem;
    private SettingItemView positionItem;
    private SettingItemView typeItem;
    private SettingItemView snItem;
    private SettingItemView deviceIdItem;
    private SettingItemView logItem;
    private SettingItemView ssidItem;
    private SettingItemView signalItem;
    private BaseIPC device;

    public static BaseInfoFragment newInstance() {
        return new BaseInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ipc_setting_base_info, container, false);
    }

    protected MvpContract.IPresenter buildPresenter() {
        return createPresenter();
    }

    protected BaseInfoPresenter createPresenter() {
        // Passes the device field as it stands, so the model holds a camera only if shouldInitView
        // has already set it.
        return new BaseInfoPresenter(this, new BaseInfoModel(device));
    }

    @Override
    protected boolean shouldInitView() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String deviceId = arguments.getString("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
                // Only a BaseIPC is accepted. An empty id, an unknown id or another device type
                // leaves device null, and the method returns false.
                if (deviceBase instanceof BaseIPC) {
                    device = (BaseIPC) deviceBase;
                }
            }
        }
        return device != null;
    }

    @Override
    protected void initView(View rootView) {
        // Rows are looked up only when a device exists; without one the row fields stay null.
        if (device != null) {
            nameItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_name);
            positionItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_position);
            typeItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_type);
            deviceIdItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_device_id);
            snItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_device_sn);
            logItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_devicev3_log);
            ssidItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_ssid);
            signalItem = (SettingItemView) rootView.findViewById(R.id.siv_setting_signal);
            // Only these three rows react to taps; the type, id, serial, Wi-Fi and signal rows
            // only display values.
            nameItem.setOnClickListener(this);
            positionItem.setOnClickListener(this);
            logItem.setOnClickListener(this);
        }
    }

    @Override
    public void showName(String name, boolean edit) {
        // A null or empty name falls back to the name_set_hint placeholder text.
        if (!TextUtils.isEmpty(name)) {
            nameItem.getContentTextView().setText(name);
        } else {
            nameItem.getContentTextView().setText(R.string.name_set_hint);
        }
        nameItem.setItemArrow(edit);
        nameItem.setClickable(edit);
    }


    @Override
    public void showPosition(String position, boolean edit) {
        positionItem.getContentTextView().setText(position);
        positionItem.setItemArrow(edit);
        positionItem.setClickable(edit);
    }

    @Override
    public void showType(String type) {
        typeItem.getContentTextView().setText(type);
    }

    @Override
    public void showDeviceId(String deviceId) {
        deviceIdItem.getContentTextView().setText(deviceId);
    }

    @Override
    public void showSn(String sn) {
        // An empty serial is ignored, so the row keeps whatever text it showed before.
        if (!TextUtils.isEmpty(sn)) {
            snItem.getContentTextView().setText(sn);
        }
    }

    @Override
    public void showSsid(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            ssidItem.getContentTextView().setText(ssid);
        } else {
            // The presenter passes null here when the camera is not connected, which shows the
            // global empty placeholder.
            ssidItem.getContentTextView().setText(R.string.str_global_empty_txt);
        }
    }

    @Override
    public void showSignal(int level) {
        // The level goes to DoorLockHelper's Wi-Fi icon mapping; the presenter sends -1 when the
        // camera is not connected.
        int resId = DoorLockHelper.getWifiIconRes(level);
        signalItem.getSelectImageView().setImageResource(resId);
        // Made visible on every call, so the icon appears once the first signal value arrives.
        signalItem.getSelectImageView().setVisibility(View.VISIBLE);
    }

    @Override
    public void openDevice(DeviceBase device) {
        ActivityLauncher.openModifyDeviceName(getActivity(), device);
    }

    @Override
    public void openSettings(DeviceBase device) {
        ActivityLauncher.openDeviceZoneSetting(getContext(), device.id);
    }

    @Override
    public void showNoPermission() {
        Toast.makeText(getContext(), R.string.device_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openPreview(DeviceBase device) {
        ActivityLauncher.openDeviceWebPage(getContext(), device.id);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a presenter exists are dropped.
        if (presenter != null) {
            switch (view.getId()) {
                case R.id.siv_setting_name:
                    ((SettingContract.Presenter) presenter).onNameClick();
                    break;
                case R.id.siv_setting_position:
                    ((SettingContract.Presenter) presenter).onPositionClick();
                    break;
                case R.id.siv_setting_devicev3_log:
                    ((SettingContract.Presenter) presenter).onLogClick();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs start on every resume, not only on first display, so edits made on screens opened
        // from here show up on return.
        if (presenter != null)
            ((SettingContract.Presenter) presenter).start();
    }
}
