/*
 * Controls a device Wi-Fi configuration run through startConfig and cancel, and reports progress,
 * result, completion and connection state to one listener.
 */
package com.cydalin.business.device.listener;

/**
 * 设备配置控制及其监听
 */

public interface DeviceConfigController {

    void setListener(Listener listener);

    interface Listener {
        void onProgress(boolean isVisible);

        void onResult(boolean result, int errorCode, String msg);

        void onCompleted();

        void onStateChanged(boolean isConnected);
    }

    public void startConfig(String ssid, String pwd, String wifiIP);

    public void cancel();
}
