/*
 * Chooses and sets up the device's push channel. Huawei devices get HMS push; every other device
 * registers with Xiaomi push, using the app id and key from AppContext's config. Initialization
 * runs only in the main process. Afterwards, setupHuaweiCallbacks enables message delivery and
 * requests a token, which arrives in HuaweiPushReceiver.onToken; connectHms binds HMS to an
 * activity; and destroyHms releases it. The retryCount field is shared with PushBrandManagerOppo's
 * register retry.
 */
package com.cydalin.ui.message.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.main.AppContext;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushBrandManager {

    /**
     * Counts OPPO register retries; PushBrandManagerOppo stops retrying once this reaches 2.
     */
    int retryCount = 0;

    private PushBrandManager() {

    }

    public static PushBrandManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first touches this holder class.
     */
    private static class SingletonHolder {
        private static PushBrandManager INSTANCE = new PushBrandManager();
    }

    public boolean isPushSupported() {
        return true;
    }

    public void init(final Application app) {
        if (isPushSupported()) {
            // Every process of the app that calls init would otherwise register for push again;
            // this early return limits registration to the main process.
            if (!isMainProcess(app)) {
                return;
            }

            Logs.debug("PushBrandManager", "BRAND:" + Build.BRAND);

            // isHuaweiReady returns true here, so the choice rests on the manufacturer check
            // alone.
            if (isHuawei() && isHuaweiReady()) {//华为
                initHuaweiPush(app);
            } else {//非华为设备使用小米推送
                initXiaomiPush(app);
            }
        }
    }

    /**
     * 是否华为设备
     */
    private boolean isHuawei() {
        // Compares the manufacturer case-insensitively with the Huawei brand name, so "HUAWEI" and
        // "huawei" both match.
        return Build.MANUFACTURER.equalsIgnoreCase(PushBrand.HUAWEI.getBrandName());
    }

    /**
     * 华为推送服务是否可用
     */
    private boolean isHuaweiReady() {
        return isHmsSupported();
    }

    /**
     * 处理华为推送基本事项
     */
    private void initHuaweiPush(Application app) {
        HMSAgent.init(app);
    }


    public void setupHuaweiCallbacks() {
        if (PushBrandManager.getInstance().isPushSupported() && PushBrandManager.getInstance().isHuawei()) {
            // The null handlers mean the results of these calls are never observed.
            HMSAgent.Push.enableReceiveNotifyMsg(true, (EnableReceiveNotifyMsgHandler) null);
            HMSAgent.Push.enableReceiveNormalMsg(true, (EnableReceiveNormalMsgHandler) null);
            // The token itself is delivered to HuaweiPushReceiver.onToken; this handler only logs
            // the return code.
            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    Logs.debug("PushBrandManager", "get token: rtnCode:" + rtnCode);
                }
            });
            HMSAgent.Push.getPushState((GetPushStateHandler) null);
        }
    }

    public void connectHms(Activity activity) {
        if (isPushSupported() && isHuawei()) {
            // Unlike init, connecting needs an Activity; the result code is only logged.
            HMSAgent.connect(activity, new ConnectHandler() {
                @Override
                public void onConnect(int rtnCode) {
                    Logs.debug("PushBrandManager", "HMS connect end:" + rtnCode);
                }
            });
        }
    }

    public void destroyHms() {
        // Checks only the manufacturer, not isPushSupported.
        if (isHuawei()) {
            HMSAgent.destroy();
        }
    }

    /**
     * 处理小米推送基本事项
     */
    private void initXiaomiPush(Application app) {
        MiPushClient.registerPush(app, AppContext.getInstance().getAppConfig().getMiPushAppId(),
                AppContext.getInstance().getAppConfig().getMiPushAppKey());
        // Routes the Xiaomi SDK's log output into Logs under this class's tag; both overloads drop
        // the Throwable.
        Logger.setLogger(app, new LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                Logs.debug("PushBrandManager", content);
            }

            @Override
            public void log(String content) {
                Logs.debug("PushBrandManager", content);
            }
        });
    }


    private boolean isMainProcess(Application app) {
        // "activity" is the string value of Context.ACTIVITY_SERVICE.
        ActivityManager activityManager = (ActivityManager) app.getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();

        String mainProcessName = app.getPackageName();
        int myPid = android.os.Process.myPid();

        // True only for the entry whose pid matches this process and whose name equals the package
        // name. A secondary process such as "package:push" has a different name and yields false.
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }


    private boolean isHmsSupported() {
        return true;
    }
}
