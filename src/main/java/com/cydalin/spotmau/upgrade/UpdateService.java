/*
 * Service that owns one AppUpdater for its lifetime: onCreate builds it from the installed app
 * version and the build channel and starts its checks, and onDestroy stops it. Bound clients get a
 * LocalBinder whose getService returns this instance, and getUpdater then exposes the updater as
 * an UpgradeSource.
 */
package com.cydalin.spotmau.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.upgrade.contract.UpgradeSource;
import com.cydalin.spotmau.upgrade.updater.AppUpdater;

public class UpdateService extends Service {



    AppUpdater appUpdater;

    @Override
    public void onCreate() {
        super.onCreate();
        String appVersion = AppInfoUtil.getAppVersion(getApplicationContext());
        appUpdater = new AppUpdater(this, appVersion, AppContext.getInstance().getAppConfig().getBuildChannel());
        appUpdater.start();
    }

    @Override
    public void onDestroy() {
        // Stopping before super.onDestroy ends the updater's worker thread and its pending checks.
        appUpdater.stop();


        super.onDestroy();
    }

    public UpgradeSource getUpdater() {
        return appUpdater;
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = new LocalBinder();
        return binder;
    }

    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

}
