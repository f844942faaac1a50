/*
 * Drives connecting a lock. connect passes the hotspot id and encryption value to a
 * DeviceApHelper, whose callbacks report the hotspot link (onStateChanged), the lock's product id
 * and serial (onResult) and whether it joined the home WiFi (onProgress). On success the helper is
 * dropped and a DeviceMatcher searches for a device with that product id and serial. An
 * onDeviceBound call with a matching product id and bind false sets connected, stops the search
 * and tells the fragment. On Android O and later a LocationHelper gates the start: with location
 * off a dialog appears instead, and turning location on reruns connect with the saved values.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BasePresenter;
import com.cydalin.business.device.ap.DeviceApHelper;
import com.cydalin.business.device.ap.DeviceMatcher;
import com.cydalin.business.device.listener.DeviceBindCallback;
import com.cydalin.business.device.listener.DeviceConfigController;
import com.cydalin.common.util.LocationHelper;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.info.ResultInfo;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.device.action.DeviceMenuHelper;
import com.cydalin.ui.view.CustomDialog;

public class WifiCloudLockPresenter extends BasePresenter
        implements DeviceConfigController.Listener, DeviceBindCallback, LocationHelper.Listener {

    /**
     * Set in attachActivity rather than in the constructor.
     */
    private AddWifiCloudLockActivity activity;
    private ConnectLockFragment fragment;

    private DeviceConfigController connector;
    private DeviceMatcher deviceFinder;
    private CustomDialog gpsDialog;
    private LocationHelper locationChecker;

    // 设备查找条件
    private int productId;
    private String devSn;
    private String ssid;
    private String password;

    // 是否已经绑定,只需要绑定一次
    private boolean connected;

    public WifiCloudLockPresenter(BaseActivity activity, ConnectLockFragment fragment) {
        super(activity);
        this.deviceFinder = new DeviceMatcher(this);
        this.fragment = fragment;
        // The location checker exists only on Android O and later; elsewhere it stays null, so
        // every location check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            locationChecker = new LocationHelper(this.activity);
            locationChecker.setListener(this);
        }
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        this.activity = (AddWifiCloudLockActivity) activity;
    }

    public void release() {
        disconnect();
        stopFind();
        if (locationChecker != null) {
            locationChecker.release();
        }
    }

    public void connect(String id, String encryption) {
        this.productId = 0;
        this.ssid = id;
        this.password = encryption;
        // ssid and password are saved before this check, so onLocationPermissionChanged can call
        // connect again with the same values once location is turned on.
        if (locationChecker != null && !locationChecker.isLocationEnabled(activity)) {
            showGpsDialog();
            return;
        }
        // The helper is reused across calls and is only recreated after disconnect has set it to
        // null.
        if (connector == null) {
            connector = new DeviceApHelper(activity);
            connector.setListener(this);
        }
        connector.startConfig(id, null, encryption);
    }

    public void disconnect() {
        if (connector == null) {
            return;
        }
        connector.cancel();
        connector = null;
    }

    public void startFind() {
        if (deviceFinder == null || connected) return;
        deviceFinder.setFilter(new DeviceMatcher.DeviceFilter() {
            @Override
            public boolean accept(DeviceBase device) {
                // For example, after onResult(true, 5, "A1"), only a device with productId 5 and
                // devSn "A1" is accepted. A null or empty devSn rejects every device.
                return device.productId == productId
                        && !TextUtils.isEmpty(devSn) && devSn.equals(device.devSn)
                        && !connected;
            }
        });
        SettingBean bean = AppSettings.getInstance().getSetting();
        deviceFinder.setSearchKey(String.valueOf(productId));
        deviceFinder.setWifiConfig(bean);
        // Searches with the product id as key and the current app WiFi settings, for the given
        // duration and with the V4 find type.
        deviceFinder.startFind(3600000L, IDeviceFind.FindType.V4);
    }

    public void stopFind() {
        if (deviceFinder == null) return;
        deviceFinder.stop();
    }


    public void onStarted() {

    }

    @Override
    public void onElapsed(long duration) {

    }

    @Override
    public void onCompleted() {
        // When the config run completes, the dialog appears only if location is still off;
        // otherwise nothing happens.
        showGpsDialog();
    }

    @Override
    public void onDeviceBound(DeviceBase device, boolean bind, ApiResponse<ResultInfo> result) {
        // Calls with a different product id, or with bind true, are ignored.
        if (device.productId == productId && !bind) {
            connected = true;
            stopFind();
            fragment.onLockAdded(device);
        }
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onResponse(ApiResponse<ResultInfo> response) {

    }

    @Override
    public void onStateChanged(boolean connected) {
        if (!connected) {
            activity.showError("连接设备热点失败,请重试");
        }
    }

    @Override
    public void onResult(boolean success, int type, String deviceId) {
        // Stored even when success is false, so a later startFind uses whatever type and id were
        // last reported.
        this.productId = type;
        this.devSn = deviceId;
        if (!success) {
            activity.showError("设备接受信息失败,请重试");
        }
    }

    @Override
    public void onProgress(boolean success) {
        if (success) {
            // The hotspot helper is cancelled before the search starts. On failure the fragment's
            // back stack is popped, returning to the previous page.
            disconnect();
            startFind();
        } else {
            activity.showError("连接家庭wifi失败,请重连");
            fragment.getFragmentManager().popBackStack();
        }
    }

    private void showGpsDialog() {
        if (locationChecker != null && !locationChecker.isLocationEnabled(activity)) {
            // Built once and reused. It is not cancelable, so the user must pick a button: left
            // pops back a page, and right opens the system location settings.
            if (gpsDialog == null) {
                gpsDialog = DeviceMenuHelper.createMessageDialog(
                        ResourceUtil.getString(R.string.lock_add_wifi_gps_dialog),
                        activity,
                        new CustomDialog.DialogCallback() {
                            @Override
                            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog dialog) {
                                switch (type) {
                                    case leftButton:
                                        dialog.cancel();
                                        fragment.getFragmentManager().popBackStack();
                                        break;
                                    case rightButton:
                                        dialog.cancel();
                                        Intent gpsIntent = new Intent();
                                        gpsIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        fragment.startActivity(gpsIntent);
                                        break;
                                }
                            }
                        });
                gpsDialog.setCancelable(false);
            }
            if (!gpsDialog.isShowing()) {
                gpsDialog.show();
            }
        }
    }

    @Override
    public void onLocationPermissionChanged(boolean enabled) {
        if (enabled) {
            // Any running search stops before connect starts over with the saved ssid and
            // password.
            stopFind();
            connect(ssid, password);
        }
    }
}
