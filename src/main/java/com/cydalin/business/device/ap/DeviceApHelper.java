/*
 * Drives AP-mode network setup for a device. The phone joins the device's own Wi-Fi access point,
 * passes it the home network credentials stored in AppSettings, and then rejoins the home network.
 * startConfig switches Wi-Fi to the device AP, and WifiStateReceiver, registered in the
 * constructor, reacts to each Wi-Fi connection broadcast to move to the next step. The credentials
 * are sent through the DeviceConnector, whose onResult and onComplete callbacks report success or
 * failure; on success the phone leaves the device AP for the home network. isDevClient records
 * that the credentials were sent, and every outcome is forwarded to the DeviceConfigController
 * listener until cancel stops the connector and the receiver.
 */
package com.cydalin.business.device.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydalin.base.BaseActivity;
import com.cydalin.business.device.listener.DeviceConfigController;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.api.DeviceConnector;
import com.cydalin.spotmau.coredev.service.ServiceLocator;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.helper.WifiUtils;

/**
 * 设备AP模式配网协助类
 */
public class DeviceApHelper implements DeviceConfigController, DeviceConnector.ConnectCallback {
    /**
     * Activity that holds the receiver registration and supplies the context for Wi-Fi calls.
     */
    private BaseActivity context;
    /**
     * Home network credentials, read from AppSettings in startConfig and sent to the device.
     */
    private String familySsid;
    private String familyPassword;
    private String devApSsid;
    private DeviceConnector apiClient;

    private WifiManager wifiManager;
    /**
     * Saved network ID of the home Wi-Fi, or -1; it is re-enabled when the phone returns from the
     * device AP.
     */
    private int familyNetworkId;
    /**
     * False until the credentials are sent; after that, connections are checked against the home
     * network instead of the device AP.
     */
    private boolean isDevClient;
    /**
     * Network ID of the device AP; it is disabled when the phone rejoins the home network after a
     * successful send.
     */
    private int devNetworkId;

    private WifiStateReceiver wifiReceiver;

    /**
     * Attempts to rejoin the home network after the phone lands on some other network; capped at
     * three.
     */
    private int retryCount;
    private DeviceConfigController.Listener resultListener;

    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

                //获取联网状态的NetworkInfo对象
                Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelable != null) {
                    //获取联网状态
                    NetworkInfo info = (NetworkInfo) parcelable;
                    //判断网络是否已经连接到WiFi
                    if (info.getState() == NetworkInfo.State.CONNECTED
                            && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        //取得当前连接的wifi的SSID
                        String wifiSSID = info.getExtraInfo();
                        // The broadcast's extra info can be empty, so the SSID is then read from
                        // the current connection.
                        if (TextUtils.isEmpty(wifiSSID)) {
                            wifiSSID = NetworkUtil.getCurrentSsid(DeviceApHelper.this.context);
                        }
                        // With no usable SSID the step cannot be identified, so the listener's
                        // onCompleted fires and the broadcast is dropped.
                        if (TextUtils.isEmpty(wifiSSID) || wifiSSID.contains("unknown")) {
                            notifyWifiUnavailable();
                            return;
                        }
                        // Android reports SSIDs wrapped in double quotes; stripping them lets the
                        // stored plain names match.
                        wifiSSID = wifiSSID.replace("\"", "");
                        Logs.debug("DeviceAPHelper", "connect wifiSSID == " + wifiSSID);

                        //判断网络连接的是哪个WiFi
                        if (wifiSSID.equals(DeviceApHelper.this.devApSsid)) {
                            Logs.debug("DeviceAPHelper", "dev AP client suc mIsDevClient == " + isDevClient);
                            // Further connect broadcasts for the device AP after the send has
                            // begun are ignored, so the credentials go out only once.
                            if (!isDevClient) {
                                sendWifiToDevice();
                                notifyDevApConnected(true);
                            }
                        } else if (wifiSSID.equals(familySsid)) {
                            // The home network counts only after the credentials were sent;
                            // reaching it ends the whole process.
                            if (isDevClient) {
                                Logs.debug("DeviceAPHelper", "4.family wifi client suc");
                                notifyFamilyConnected(true);
                                cancel();
                            }
                        } else {
                            if (isDevClient) {
                                Logs.error("DeviceAPHelper", "family wifi client fail!!!");
                                // Example: the first three wrong networks raise retryCount to 1, 2
                                // and 3, each followed by another attempt; the fourth resets it,
                                // reports failure and cancels.
                                if (retryCount < 3) {
                                    retryCount++;
                                    Logs.error("DeviceAPHelper", "try reset connect family wifi count == " + retryCount);
                                    // The network the phone joined by mistake is disabled by its
                                    // saved ID, or, if it is not saved, the phone simply
                                    // disconnects.
                                    WifiConfiguration familyConf = WifiUtils.findConfiguredNetwork(wifiManager, wifiSSID);
                                    connectFamilyWifi(familyConf == null ? -1 : familyConf.networkId);
                                } else {
                                    Logs.error("DeviceAPHelper", "try reset connect family wifi end!!!");
                                    retryCount = 0;
                                    notifyFamilyConnected(false);
                                    cancel();
                                }
                            } else {
                                // Before the send, landing on any other network means the device
                                // AP was not joined.
                                Logs.error("DeviceAPHelper", "dev AP client fail!!!");
                                notifyDevApConnected(false);
                            }
                        }
                    }
                }
            }
        }

    }

    public DeviceApHelper(BaseActivity context) {
        this.context = context;
        // The connector reports its results back through onResult and onComplete on this object.
        apiClient = ServiceLocator.getDeviceManager();
        apiClient.setCallback(this);
        wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The receiver lives from construction until cancel; startConfig does not register it
        // again, so after cancel the flow no longer advances on Wi-Fi changes.
        registerWifiReceiver();
    }

    /**
     * 注册wifi广播
     */
    private void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.context.registerReceiver(wifiReceiver, filter);
    }

    /**
     * 反注册wifi广播
     */
    private void unregisterWifiReceiver() {
        // The null check makes a second cancel harmless, since unregistering a receiver that is no
        // longer registered throws.
        if (wifiReceiver != null) {
            this.context.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    /**
     * 开始连接device ap.
     *
     * @param devAP        device ap的ssid
     * @param devPassword  device ap的密码
     * @param devApCapabilities device ap的加密方式
     */
    @Override
    public void startConfig(String devAP, String devPassword, String devApCapabilities) {
        retryCount = 0;
        devApSsid = devAP;
        familySsid = AppSettings.getInstance().getSetting().getSsid();
        familyPassword = AppSettings.getInstance().getSetting().getPassword();
        Logs.debug("DeviceAPHelper", "1.startClientDevAP devAP == " + devAP + ", familyAP == " + familySsid);

        // A family network the phone has not saved gives -1, as in the reconnect below.
        WifiConfiguration familyConf = WifiUtils.findConfiguredNetwork(wifiManager, familySsid);
        familyNetworkId = familyConf == null ? -1 : familyConf.networkId;
        // When Wi-Fi is off, turning it on is enough; when it is on, the home network is disabled
        // so the phone does not fall back to it during the switch.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        } else {
            wifiManager.disableNetwork(familyNetworkId);
        }

        String security = null;
        // An empty password means an open AP, so no security type is passed on.
        if (!TextUtils.isEmpty(devPassword)) {
            security = devApCapabilities;
        }
        WifiConfiguration wifiConfig =
                WifiUtils.createConfiguration(context, WifiUtils.getSecurityType(security), devAP, devPassword);

        // -1 means the configuration is not saved yet, so it is added to obtain an ID.
        if (wifiConfig.networkId == -1) {
            devNetworkId = WifiUtils.addNetwork(context, wifiConfig);
        } else {
            devNetworkId = wifiConfig.networkId;
        }
        // Passing true disables all other networks, which forces the phone onto the device AP.
        wifiManager.enableNetwork(devNetworkId, true);
    }

    /**
     * 开始给设备更新wifi
     */
    private void sendWifiToDevice() {
        Logs.debug("DeviceAPHelper", "2.startSendWifi2CloudLock");
        // Set before connecting, so the Wi-Fi broadcasts that follow are read as the return phase.
        isDevClient = true;
        apiClient.connect(familySsid, familyPassword);
    }

    /**
     * 必须保证把现在连着的ssid网络disable
     */
    private void connectFamilyWifi(int disableNetworkID) {
        Logs.debug("DeviceAPHelper", "3.start connect family wifi");
        // An ID of 0 or less, such as -1 for an unsaved network, cannot be disabled, so the phone
        // disconnects instead.
        if (disableNetworkID <= 0) {
            wifiManager.disconnect();
        } else {
            wifiManager.disableNetwork(disableNetworkID);
        }
        // Enabling the home network with all others disabled steers the phone back to it; the
        // receiver then confirms the SSID.
        wifiManager.enableNetwork(familyNetworkId, true);
    }

    @Override
    public void cancel() {
        apiClient.stop();
        unregisterWifiReceiver();
    }

    @Override
    public void setListener(Listener listener) {
        resultListener = listener;
    }

    /**
     * onStateChanged reports whether the device AP was joined.
     */
    private void notifyDevApConnected(boolean isSuc) {
        if (resultListener != null) {
            resultListener.onStateChanged(isSuc);
        }
    }

    /**
     * onProgress reports whether the home network was rejoined after the send.
     */
    private void notifyFamilyConnected(boolean isSuc) {
        if (resultListener != null) {
            resultListener.onProgress(isSuc);
        }
    }

    private void notifySendWifiResult(boolean isSuc, int pid, String fid) {
        if (resultListener != null) {
            resultListener.onResult(isSuc, pid, fid);
        }
    }

    private void notifyWifiUnavailable() {
        if (resultListener != null) {
            resultListener.onCompleted();
        }
    }

    @Override
    public void onResult(boolean isSuc, int pid, String fid) {
        // Only a successful send moves the phone off the device AP; the result is forwarded either
        // way.
        if (isSuc) {
            Logs.debug("DeviceAPHelper", "onSendWIFIFinish suc , pid == " + pid + ", fid == " + fid);
            connectFamilyWifi(devNetworkId);
        }
        notifySendWifiResult(isSuc, pid, fid);
    }

    @Override
    public void onComplete() {
        Logs.debug("DeviceAPHelper", "onSendWIFITimeOut");
        // Reported to the listener as a failed send with pid -1 and a null fid.
        notifySendWifiResult(false, -1, null);
    }

}
