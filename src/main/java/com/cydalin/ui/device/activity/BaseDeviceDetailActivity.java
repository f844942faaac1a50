/*
 * Abstract base for a device detail screen: it looks up the device named by the "deviceId" intent
 * extra in DeviceCenter, puts the subclass layout into a shared frame with a titlebar, status view
 * and disconnect hint, and forwards device events to the subclass. Four kinds of DeviceCenter
 * listener are added in onCreate and removed in onDestroy. Each callback first checks that the
 * event carries the same device id as the shown device. Connection changes reach
 * updateConnectState, and status changes reach updateRealTimeStatus after
 * device.transformRealTimeStatus turns the status string into a JsonResult.
 */
package com.cydalin.ui.device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;

import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.message.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.DoorLockV1;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.DeviceBoundActivity;
import com.cydalin.ui.device.DeviceRemovedWatcher;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.device.view.DeviceStatusView;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.GpbDisconnectHint;

import java.util.List;

/**
 * 描述：设备操作基类
 */
public abstract class BaseDeviceDetailActivity extends DeviceBoundActivity
        implements IDeviceSourceOperation.DeviceAddListener,
        DeviceEvents.StateListener,
        DeviceEvents.PacketListener,
        DeviceEvents.StatusListener,
        GpbDisconnectHint.DisconnectHintListener {

    protected CustomTitlebar titlebar;
    /**
     * The shown device; onDeviceAdded replaces it with a newly added instance that has the same
     * id, so later calls use the new object.
     */
    protected DeviceBase device;
    protected DeviceStatusView deviceStatusView;
    /**
     * Created once in initPresenter with the device id and this activity; onDestroy calls
     * stopListening on it.
     */
    private DeviceRemovedWatcher presenter;
    private GpbDisconnectHint disconnectHint;
    /**
     * Built on the first showPopWin call and then reused.
     */
    private ListPopupWindow powerWindow;
    /**
     * From the "istest" extra; when true, refreshTitle hides the settings icon.
     */
    private boolean isTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDevice();
        registerListeners();
        refreshRealTimeStatus();
    }

    protected void refreshRealTimeStatus() {
        if (device == null) {
            return;
        }
        // Shows the cached status at once, then asks the device for a fresh one. Fields is null
        // here, while onStatusChanged passes the list it receives.
        updateRealTimeStatus(device.transformRealTimeStatus(device.getRealTimeStatus()), null);
        device.queryRealTimeStatusPayloadNow(null);
    }

    /**
     * With no intent, device stays null and nothing is shown. An unknown or missing id shows the
     * invalid-device error and finishes the activity before the watcher or title are set up.
     */
    protected void initDevice() {

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        isTest = intent.getBooleanExtra("istest", false);
        String deviceId = intent.getStringExtra("deviceId");

        device = DeviceCenter.getInstance().getDevice(deviceId);

        Logs.debug("BaseDeviceDetailActivity", "deviceId:" + deviceId);

        if (null == device) {
            showError(ResourceUtil.getString(R.string.global_invalid_device));
            finish();
            return;
        }

        initPresenter();

        refreshTitle();
    }

    /**
     * The null check stops a second initDevice call from creating a second watcher.
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new DeviceRemovedWatcher(device.id, this);
        }
    }

    private void registerListeners() {
        // The cast passes this activity as a DeviceAddListener. The four additions here match the
        // four removals in unregisterListeners.
        DeviceCenter.getInstance().addSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
    }

    private void unregisterListeners() {
        DeviceCenter.getInstance().removeSourceListener((IDeviceSourceOperation.DeviceAddListener) this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_basedevice_base;
    }

    @Override
    public void initData() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_basedevice_content);
        // The view is inflated with attachToRoot false and then added by hand, so its layout
        // params come from the RelativeLayout parent.
        View contentLayout = LayoutInflater.from(this).inflate(getContentLayoutId(), layout, false);
        layout.addView(contentLayout);

        titlebar = (CustomTitlebar) findViewById(R.id.tb_basedevice_titlebar);
        // The left icon finishes the screen and the right icon opens the settings for the current
        // device.
        titlebar.showBackTitleAndRightIcon("", R.drawable.btn_ipc_setting);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View v) {
                switch (btnType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        ActivityLauncher.openDeviceSettings(BaseDeviceDetailActivity.this, device);
                        break;
                }
            }
        });

        deviceStatusView = (DeviceStatusView) findViewById(R.id.ds_basedevice_status);

        disconnectHint = (GpbDisconnectHint) findViewById(R.id.net_disconnect_hint_layout);
        disconnectHint.setOnDisConnectHintListener(this);
    }

    protected abstract int getContentLayoutId();



    /**
     * The menu is built only for the first anchor and the device at that time. If createMoreMenu
     * returns null, nothing is shown and the next call tries to build it again.
     */
    public void showPopWin(View anchor) {
        if (powerWindow == null) {
            powerWindow = DeviceMenuHelper.createMoreMenu(this, anchor, device);
        }
        if (powerWindow != null) {
            powerWindow.show();
        }
    }

    @Override
    public  DeviceBase getDevice() {
        return device;
    }


    /**
     * Branches are checked in order, so a DoorLockV1 always uses the door lock display even if its
     * CoAP version is V4. Other V4 devices also pass the big-battery flag, and everything else
     * uses the plain setPower.
     */
    protected void updatePower(int power) {
        if (deviceStatusView == null) return;
        if (device instanceof DoorLockV1) {
            deviceStatusView.setDoorlocklos20Power(power);
        } else if (device.getCoapVer() == DeviceBase.COAP_V4) {
            deviceStatusView.setPowerForV4(power, device.isBigBattery());
        } else {
            deviceStatusView.setPower(power);
        }
    }

    /**
     * 设置信号强度
     */
    protected void updateSignal(int signal) {
        if (deviceStatusView == null) return;
        // DoorLockV4 shows the value as a Wi-Fi signal; all other devices use the generic signal
        // display.
        if (device instanceof DoorLockV4) {
            deviceStatusView.setWifiSignal(signal);
        } else {
            deviceStatusView.setSignal(signal);
        }
    }

    /**
     * Called from onStateChanged for this device's connection changes, with the status string
     * already turned into a JsonResult.
     */
    protected abstract void updateConnectState(DeviceConnectState connectState, JsonResult result);

    /**
     * Called with null fields from refreshRealTimeStatus and with the changed field list from
     * onStatusChanged.
     */
    protected abstract void updateRealTimeStatus(JsonResult result, List<String> fields);

    protected void refreshTitle() {
        if (titlebar == null || device == null) return;
        if (titlebar == null || device == null) return;
        // An empty device name gives an empty title.
        titlebar.setTitleTxt(StringUtils.isEmpty(DeviceMenuHelper.getDeviceName(device)) ? "" : DeviceMenuHelper.getDeviceName(device));
        if (isTest) {
            titlebar.hideRightIcon();
        }

    }


    @Override
    public void onDeviceAdded(DeviceBase addDevice) {
        // Devices are matched by id string, not by reference; events with a missing id on either
        // side are ignored.
        if (device == null || addDevice == null ||
                addDevice.id == null || device.id == null) return;
        if (device.id.equals(addDevice.id)) {
            device = addDevice;
            refreshTitle();
        }
    }

    @Override
    public void onConnectStateChanged(boolean isEnable) {

    }


    @Override
    public void onStateChanged(DeviceMonitor monitor,
                                    DeviceConnectState connectState,
                                    String realTimeStatus,
                                    Querying.QueryResultType queryResult) {
        if (device == null || monitor == null || monitor.device == null || device.id == null || !device.id.equals(monitor.device.id))
            return;

        Logs.debug("BaseDeviceDetailActivity", "onConnectionChanged:" + monitor + " state:" + connectState);

        updateConnectState(connectState, device.transformRealTimeStatus(realTimeStatus));
        // After a connect, a COAP_V4 sensor is asked for its realtime status.
        if (connectState == DeviceConnectState.Connected && monitor.device.category.parentType() == CategoryType.Sensor
                && monitor.device.getCoapVer() == DeviceBase.COAP_V4) {
            monitor.device.queryRealTimeStatus(null);
        }
    }

    @Override
    public void onStatusChanged(DeviceMonitor monitor, String realTimeState, List<String> fields) {
        if (monitor == null || monitor.device == null || device == null ||
                device.id == null || !device.id.equals(monitor.device.id))
            return;
        Logs.debug("BaseDeviceDetailActivity", "onRealTimeStateUpdated:" + realTimeState);
        // An empty status string is dropped, so the subclass never gets a transform of an empty
        // string.
        if (!TextUtils.isEmpty(realTimeState))
            updateRealTimeStatus(device.transformRealTimeStatus(realTimeState), fields);
    }

    @Override
    public void onPacket(CoapMessage pkt) {
        if (device == null || !device.id.equals(pkt.devId)) return;
        Logs.debug("BaseDeviceDetailActivity", "event:" + pkt.devId + " " + pkt.uri);
        // A low-battery event sets the power display to 1 through the generic setPower, whatever
        // the device type.
        if ("event/low_battery".equals(pkt.uri)) {
            deviceStatusView.setPower(1);
        }
        // The device is looked up again in DeviceCenter by the packet's id; if it is a COAP_V4
        // sensor, its realtime status is queried.
        DeviceBase dev = DeviceCenter.getInstance().getDevice(pkt.devId);
        if (dev != null && dev.category.parentType() == CategoryType.Sensor
                && dev.getCoapVer() == DeviceBase.COAP_V4) {
            dev.queryRealTimeStatus(null);
        }

    }


    @Override
    protected void onDestroy() {
        // Listeners are removed first, so no device callback reaches the activity while its views
        // and watcher are being released.
        unregisterListeners();
        if (disconnectHint != null) {
            disconnectHint.release();
        }

        if (presenter != null) {
            presenter.stopListening();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is read again each time the screen comes back to the front.
        refreshTitle();
    }
}
