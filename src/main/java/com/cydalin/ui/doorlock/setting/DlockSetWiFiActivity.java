/*
 * Lets the user send a Wi-Fi name and password to a DoorLockV4 lock over Bluetooth. initData wires
 * the title bar, the Wi-Fi form and the tips. loadDoorLock then resolves the lock from the
 * "deviceId" extra, registers WifiStateReceiver and fills the SSID with the phone's current Wi-Fi.
 * Saving copies the form into the ssid and password fields and asks for confirmation when the lock
 * has no Bluetooth link. sendWifiConfig then connects through BluetoothLockConnectHelper and sends
 * the request once the link is stable. onConfigResult reports the outcome, and only a success
 * closes the page.
 */
package com.cydalin.ui.doorlock.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.bean.SettingBean;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.view.SetWifiView;
import com.cydalin.ui.device.view.TipsIndexView;
import com.cydalin.ui.doorlock.base.BaseMvpActivity;
import com.cydalin.ui.doorlock.base.DoorlockPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.connect.DoorLockHelper;
import com.cydalin.ui.doorlock.interfaces.SwitchListener;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 门锁设置Wifi页面
 *
 */
public class DlockSetWiFiActivity extends BaseMvpActivity {

    private SetWifiView wifiView;
    private CustomTitlebar titlebar;

    private DoorLockV4 doorLock;
    private WifiStateReceiver wifiReceiver;
    /**
     * Copied from the form when save is pressed and read later by the callback in sendWifiConfig,
     * so the values sent are the ones from the latest save, not what the form holds when the link
     * becomes stable.
     */
    private String ssid;
    private String password;

    /**
     * Taken from the "from_type" extra, defaulting to 1; when it is 1, a successful save also
     * opens the lock's settings grid before this page finishes.
     */
    private int fromType = 1;

    /**
     * Called only from loadDoorLock, after a DoorLockV4 has been found, so a page that closes
     * early never registers the receiver.
     */
    private void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter wifistateFilter = new IntentFilter();
        wifistateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, wifistateFilter);
    }

    /**
     * The null check lets onDestroy call this when no receiver was registered, and clearing the
     * field stops a second call from unregistering it twice.
     */
    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_doorlock_setwifi;
    }

    @Override
    public void initData() {
        titlebar = (CustomTitlebar) findViewSafely(R.id.tb_wifi_title);
        titlebar.showTitleAndRight(ResourceUtil.getString(R.string.lock_setwifi_title), ResourceUtil.getString(R.string.str_gobal_save));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View view) {
                // Only the right text button saves; any other title bar button closes the page
                // without sending anything.
                if (buttonType == CustomTitlebar.ButtonType.RighttvBtn) {
                    onSaveClicked();
                } else {
                    finish();
                }
            }
        });

        wifiView = (SetWifiView) findViewById(R.id.view_set_wifi);
        wifiView.setOnSetWifiClickListener(new SetWifiView.SetWifiListener() {
            @Override
            public void onPasswordChanged(View view, Editable pwd) {

            }

            @Override
            public void onSsidIconClick(View view) {
                // Opens the system Wi-Fi settings; when the phone joins a network there,
                // WifiStateReceiver refills the SSID field.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, 1111);
            }
        });

        TipsIndexView tipsIndexView = (TipsIndexView) findViewById(R.id.layout_tips_content);
        tipsIndexView.setUpTips(ResourceUtil.getStringArray(R.array.lock_setwifi_hint));
        loadDoorLock();
    }

    private void loadDoorLock() {
        Intent data = getIntent();
        if (data == null) {
            return;
        }
        String deviceId = data.getStringExtra("deviceId");
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        // A missing device or a device of another class fails this check and closes the page
        // before the receiver is registered.
        if (!(device instanceof DoorLockV4)) {
            finish();
            return;
        }

        doorLock = (DoorLockV4) device;
        fromType = data.getIntExtra("from_type", 1);
        registerWifiReceiver();
        fillCurrentSsid();
    }

    private void fillCurrentSsid() {
        wifiView.setSSID(NetworkUtil.getWifiSsid(this));
    }

    private void onSaveClicked() {
        ssid = wifiView.getSSID();

        // An empty SSID stops here with a toast, while an empty password is still read and sent.
        if (TextUtils.isEmpty(ssid)) {
            showTipToast(R.string.add_dev_toast_ssidorpwd_empty);
            return;
        }
        password = wifiView.getPwd();

        // Without a Bluetooth link the user must confirm first; in both branches sendWifiConfig
        // itself makes the connection.
        if (!doorLock.isBLEConnected()) {
            showBleHintDialog();
        } else {
            sendWifiConfig();
        }
    }

    private void showBleHintDialog() {
        if (!doorLock.isBLEConnected()) {
            final CustomDialog dialog = DoorLockHelper.showConnectDialog((Context) activity, ResourceUtil.getString(R.string.bluetooth_lock_wifi_hint));
            dialog.setCallback(new CustomDialog.DialogCallback() {
                @Override
                public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                    // The left button only dismisses the dialog; the right button dismisses it and
                    // starts the connection and the send.
                    switch (buttonType) {
                        case leftButton:
                            dialog.cancel();
                            break;
                        case rightButton:
                            dialog.cancel();
                            sendWifiConfig();
                            break;
                    }
                }
            });
            dialog.show();

        }
    }

    private void sendWifiConfig() {
        // 自动连接设备蓝牙，并自动发送该条指令
        BluetoothLockConnectHelper.getInstance().setListener(new SwitchListener() {

            @Override
            public void onEnabledChanged(boolean isStable) {
                // The listener is set before connect is called, so the helper already holds it
                // when the link changes; only a stable report (true) sends the request, and false
                // is ignored.
                if (isStable) {
                    showMessage(ResourceUtil.getString(R.string.lock_setwifi_loading));
                    SettingBean settings = new SettingBean();
                    settings.setSsid(ssid);
                    settings.setPassword(password);
                    // The SSID and password are stored in the app settings before the request goes
                    // out, so they are kept even when the lock rejects them.
                    AppSettings.getInstance().saveSetting(settings);
                    doorLock.reqSetWifiConfig(ssid, password, 0, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int err, Boolean data) {
                            // Only code 200 counts as success; any other code reports failure and
                            // leaves the page open for another try.
                            onConfigResult(err == 200);
                        }
                    });
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect(activity, doorLock, true);
    }

    private void onConfigResult(boolean ret) {
        showLoading();
        showTipToast(ret ? R.string.lock_setwifi_suc : R.string.lock_setwifi_fail);
        if (ret) {
            if (fromType == 1) {
                ActivityLauncher.openDoorlockSettingGrid(this, doorLock.id);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered against this activity, so it is removed here when the page
        // is destroyed.
        unregisterWifiReceiver();
        super.onDestroy();
    }

    @Override
    public BasePresenter getPresenter() {
        // This page calls the lock directly and works without a presenter.
        return null;
    }

    @Override
    protected DoorlockPresenter createPresenter() {
        return null;
    }

    /**
     * Declared as an inner class so it can call fillCurrentSsid on the enclosing activity.
     */
    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    // 获取联网状态的NetworkInfo对象
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    // 获取的State对象则代表着连接成功与否等状态
                    NetworkInfo.State state = networkInfo.getState();
                    // 判断网络是否已经连接
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        // Only a connected Wi-Fi network refills the field, and the refill
                        // overwrites any SSID the user has typed.
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            fillCurrentSsid();
                        }
                    }
                }
            }
        }
    }
}
