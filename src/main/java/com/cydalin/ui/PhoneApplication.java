/*
 * Application entry point that wires up push, crash reporting, multidex, message notifications and
 * foreground/background usage logging. onCreate initialises push and then Bugly, while onAppInit
 * registers the message notifier and this object as an ActivityTracker listener. The foreground
 * and background callbacks log a key/value pair, and going to the background also flushes the
 * usage records. getResources pins the font scale to 1.0 so text size ignores the system setting.
 * The build flavour config is chosen by a fixed switch selector.
 */
package com.cydalin.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.main.EzApplication;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.main.AppForegroundListener;
import com.cydalin.flavor.MainBrandAppConfig;
import com.cydalin.flavor.SecondBrandAppConfig;
import com.cydalin.config.SmartLockAppConfig;
import com.cydalin.flavor.ThirdBrandAppConfig;
import com.cydalin.ui.message.notify.MessageNotifier;
import com.cydalin.ui.message.push.PushBrandManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Class PhoneApplication.
 *
 * @description phone的Application类
 */
public class PhoneApplication extends EzApplication implements AppForegroundListener {

    public static final String TAG = "PhoneApplication";

    @Override
    protected void onAppInit() {
        // Registers the notifier so incoming alert messages reach MessageNotifier for the whole
        // app lifetime; nothing here removes it.
        initMessageModel();

        // 前后台监听
        ActivityTracker.getInstance().addListener(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init push
        PushBrandManager.getInstance().init(this);
        initBugly();
    }

    private void initBugly() {
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Upload is enabled in the main process, whose name equals the package name, and also when
        // the process name could not be read (null).
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // 初始化Bugly
        CrashReport.initCrashReport(context, AppContext.getInstance().getAppConfig().getBuglyAppId(), false, strategy);
        // app version
        CrashReport.setAppVersion(context,AppInfoUtil.getVersionName(context)+"-"+ AppInfoUtil.getChannelName(context,context.getPackageName()));
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param pid 进程号
     * @return 进程名
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // /proc/<pid>/cmdline holds the command line with NUL separators, and its first line
            // starts with the process name.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // String.trim strips characters up to U+0020, which includes the trailing NUL
                // bytes of cmdline.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    private void initMessageModel() {
        // add listener for alert message
        MessageMaster.Companion.getInstance().addOnMessageChangeListener(MessageNotifier.getInstance());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 分包module 分包容器增加
        MultiDex.install(this);
    }

    public void onAppCreated(Application application) {

    }

    /**APP切换到前台*/
    @Override
    public void onAppBecomingForeground(Activity activity) {
        UsageLogger.logSystemKeyValue("foreground", "0");
    }

    @Override
    public void onAppBecomingActive(Activity activity) {

    }

    @Override
    public void onAppBecomingInactive(Activity activity) {

    }

    /**APP切换到后台*/
    @Override
    public void onAppBecomingBackground(Activity activity) {
        // Records the background switch, then flushes buffered usage records to the log file,
        // since the process may be killed while backgrounded.
        UsageLogger.logSystemKeyValue("background", "0");
        //切换后台时把刷写到指定日志文件
        UsageLogger.flushRecords();
    }

    public void onAppTerminated(Application application) {

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // destroy hms
        PushBrandManager.getInstance().destroyHms();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // When the user has a non-default system font size (for example 1.3), the scale is forced
        // back to 1.0 and the resources are updated.
        if (res != null && res.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = res.getConfiguration();
            configuration.fontScale = 1.0f;
            // updateConfiguration mutates the shared Resources, so later lookups also use the 1.0
            // scale.
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public AppBuildInfo getFlavorsConfig() {
        // flavor index of this build
        switch (0) {
            case 1: {
                return new MainBrandAppConfig();
            }
            case 2: {
                return new SecondBrandAppConfig();
            }
            case 3: {
                return new ThirdBrandAppConfig();
            }
            default:
                return new SmartLockAppConfig();
        }
    }

    @Override
    protected int getPlatform() {
        return 1;
    }
}
