/*
 * Reacts to connectivity broadcasts once the app is ready. It reads the current network id and
 * compares it with the id kept in a static field. When they differ, it passes the new id to
 * DeviceSlot.updateAllOnline and then stores it, logging any exception instead of throwing.
 */
package com.cydalin.business.center.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cydalin.common.log.Logs;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.spotmau.coredev.devmgr.DeviceSlot;
import com.cydalin.spotmau.main.AppContext;

/**
 * 网络连接状态监听
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances and by direct calls to handleNetworkChange; it stays null
     * until the first successful update.
     */
    private static String currentGatewayId;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppContext.getInstance().isReady()) {
            // 当app未准备好时
            return;
        }
        String action = intent.getAction();
        Logs.debug("NetworkStateReceiver", "connection receive() action: " + action + ", currentGatewayId=" + currentGatewayId);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            handleNetworkChange(context);
        }
    }

    public static void handleNetworkChange(Context context) {
        Logs.debug("NetworkStateReceiver", "on net work change");
        try {
            String gatewayId = NetworkUtil.getNetworkId(context);
            if (currentGatewayId == null || !currentGatewayId.equals(gatewayId)) {
                // 网络已发生变化
                DeviceSlot.updateAllOnline(gatewayId);
                // Stored only after updateAllOnline returns, so if that call throws, the old id
                // stays and the next change tries again.
                currentGatewayId = gatewayId;
            }
        } catch (Exception e) {
            Logs.error("NetworkStateReceiver", "ex=" + Log.getStackTraceString(e));
        }
    }
}
