/*
 * Static bridge that starts and binds the update service at init, then exposes an UpgradeSource
 * proxy that forwards to the bound service's updater. The service reference arrives asynchronously
 * in onServiceConnected. Until then, and after release, the proxy returns null version info and
 * ignores callbacks.
 */
package com.cydalin.spotmau.upgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.service.ServiceUtils;
import com.cydalin.spotmau.upgrade.bean.VersionInfo;
import com.cydalin.spotmau.upgrade.contract.UpgradeSource;

public class UpdateServiceHelper {

    private static Context context;

    private static UpgradeSource updater;
    private static UpdateService service;


    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // The cast works for any service whose onBind returns UpdateService's LocalBinder;
                // any other binder is swallowed and service stays null.
                service = ((UpdateService.LocalBinder) binder).getService();
            } catch (Exception ignored) {
            }
        }

    };

    public static void init(Context appContext, Class<?> serviceClass) {
        Logs.debug("jdoe", "init...");

        // Keeps the application context so the binding is not tied to the caller's Activity.
        context = appContext.getApplicationContext();
        Intent intent = new Intent(context, serviceClass);
        ServiceUtils.startServiceCompat(context, intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        updater = new UpgradeSource() {
            @Override
            public VersionInfo getVersionInfo() {
                return service == null ? null : service.getUpdater().getVersionInfo();
            }

            @Override
            public void setCallback(Callback callback) {
                if (service != null) {
                    service.getUpdater().setCallback(callback);
                }
            }
        };
    }

    public static void release() {
        // Returns when init never ran or release already ran, so unbindService is not called
        // twice.
        if (updater == null) {
            return;
        }
        updater = null;
        service = null;
        context.unbindService(connection);
    }

    public static UpgradeSource getUpdater() {
        return updater;
    }

}
