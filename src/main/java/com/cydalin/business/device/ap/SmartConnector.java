/*
 * Sends Wi-Fi credentials over two provisioning SDKs at the same time while holding a multicast
 * lock. start() acquires the lock, starts both senders and posts a stop after timeoutMs.
 * stopConnection stops the senders and releases the lock on a new thread, and only then clears
 * running, so start() ignores calls until that is done.
 */
package com.cydalin.business.device.ap;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.mediatek.elian.ElianNative;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;
import com.ws.spotmau.airlink.AirLinkSDK;

/**
 * 智能配网，通过ElianNative和AirLinkSDK发送WiFi信息，超时后自动停止
 */

public class SmartConnector {
    private Context context = AppContext.getInstance().getApplication();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written on the background stop thread and read by start() and stopIfRunning on other
     * threads.
     */
    private volatile boolean running = false;
    private WifiManager.MulticastLock multicastLock;
    /**
     * Default of 80 seconds, used when setTimeout is never called.
     */
    private long timeoutMs = 80000;
    private ElianNative elianNative = null;
    private AirLinkSDK airLinkSdk = null;

    public void setTimeout(long timeoutMs) {
        // Zero and negative values are ignored and the previous timeout stays.
        if (timeoutMs <= 0)
            return;
        this.timeoutMs = timeoutMs;
    }

    public void start(String ssid, String password) {
        if (running)
            return;
        running = true;

        // 获取组播锁
        if (multicastLock == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("localWifi");
            // Not reference counted, so the single release in stopConnection frees the lock
            // however often it was acquired.
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
        }

        startSmartConnection(ssid, password);

        // Automatic stop after timeoutMs. stopConnection removes this runnable, so a manual stop
        // does not trigger a second stop later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopConnection();
            }
        }, timeoutMs);
    }

    protected void startSmartConnection(String ssid, String password) {
        if (elianNative == null)
            elianNative = new ElianNative();
        elianNative.InitSmartConnection(null, 0, 1);
        elianNative.StartSmartConnection(ssid, password, "wx");

        if (airLinkSdk == null)

            airLinkSdk = new AirLinkSDK();

        airLinkSdk.airlinkStart(ssid, password);
    }

    protected void stopConnection() {
        handler.removeCallbacksAndMessages(null);

        // The native stop calls run off the calling thread. running stays true until both have
        // stopped, so a start in between is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (elianNative != null)
                    elianNative.StopSmartConnection();

                if (airLinkSdk != null) {
                    airLinkSdk.airlinkStop();
                }

                running = false;
                if (multicastLock != null) {
                    try {
                        multicastLock.release();
                        multicastLock = null;
                    } catch (Exception e) {
                        Logs.error(e.toString());
                    }
                }
            }
        }).start();
    }

    public void stopIfRunning() {
        // Does nothing once running is false, which includes the time after a stop has fully
        // finished.
        if (running)
            stopConnection();
    }
}
