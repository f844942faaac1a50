/*
 * Process-wide singleton that boots the app in two phases and tracks its foreground state. init
 * runs from Application.onCreate and sets up logging, a crash handler, configuration, the
 * database, HTTP, image loading and activity tracking. afterInit does nothing once AppContext is
 * marked ready. Otherwise it loads config, derives a device identifier, registers the app with the
 * server, registers and starts components in ComponentHub, wires the push listener, auto-login, a
 * cloud-config refresh and upload services, and finally runs tasks queued through addPendingTask.
 * When the app goes to the background, a message is scheduled that finishes all activities after
 * an hour. Returning to the foreground or becoming inactive cancels it.
 */
package com.cydalin.main;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydalin.business.home.HomeComponent;
import com.cydalin.business.home.api.HomeModule;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.AppInfoUtil;
import com.cydalin.common.util.DeviceIdUtil;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.JsonConfig;
import com.cydalin.common.util.Md5Util;
import com.cydalin.common.util.NetworkUtil;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.UnauthorizedListener;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.core.http.logger.HttpLogger;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.sta.jni.StaV1;
import com.cydalin.main.api.AppService;
import com.cydalin.main.bean.AppId;
import com.cydalin.main.bean.ConfigListRequest;
import com.cydalin.main.bean.CreateDeviceRequest;
import com.cydalin.main.push.PushMessageListener;
import com.cydalin.spotmau.Log.LogModuleImpl;
import com.cydalin.spotmau.Log.upload.LogComponent;
import com.cydalin.spotmau.collection.CollectionComponent;
import com.cydalin.spotmau.collection.api.BehaviorCollector;
import com.cydalin.spotmau.component.MiddleComponent;
import com.cydalin.spotmau.component.middle.MiddleComponentApi;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.coredev.CoreDeviceComponent;
import com.cydalin.spotmau.coredev.api.DeviceCoreApi;
import com.cydalin.spotmau.db.DatabaseManager;
import com.cydalin.spotmau.dev.DeviceComponent;
import com.cydalin.spotmau.dev.api.DeviceModuleApi;
import com.cydalin.spotmau.dev.cbox.CBoxComponent;
import com.cydalin.spotmau.dev.cbox.api.CBoxApi;
import com.cydalin.spotmau.dev.door.DoorLockModuleImpl;
import com.cydalin.spotmau.dev.door.api.DoorLockApi;
import com.cydalin.spotmau.dev.ipc.IpcComponent;
import com.cydalin.spotmau.dev.lockprivilege.SmartDoorModule;
import com.cydalin.spotmau.dev.lockprivilege.api.DLockBaseApi;
import com.cydalin.spotmau.dev.sensor.SensorModule;
import com.cydalin.spotmau.dev.sensor.api.SensorApi;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.AppConfig;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.main.AppForegroundListener;
import com.cydalin.spotmau.main.config.CloudConfigEntry;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.upgrade.UpgradeModule;
import com.cydalin.spotmau.upgrade.contract.UpgradeView;
import com.cydalin.spotmau.user.AutoLoginService;
import com.cydalin.spotmau.user.UserModule;
import com.cydalin.spotmau.user.bean.AppInfoReq;
import com.cydalin.spotmau.user.service.UserSession;
import com.cydalin.util.ScreenMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AppBootstrap implements AppForegroundListener{

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation happen exactly once across threads.
     */
    private static class SingletonHolder {
        private static final AppBootstrap INSTANCE = new AppBootstrap();
    }

    public static AppBootstrap getInstance() {
        return SingletonHolder.INSTANCE;
    }

	/**
	 * 在后台的最长时间
	 */
    private static final long MAX_BACKGROUND = 60 * 60 * 1000;
    /**
     * A Handler built without a Looper argument binds to the creating thread's Looper, so the
     * singleton must first be created on a thread that has one, such as the main thread in
     * Application.onCreate. Only message 0xEF triggers work, finishing every tracked activity.
     * Returning true marks every message as handled.
     */
    private Handler messageHandler =
            new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 0xEF) {
                                Logs.debug("Spotmau", "finish app now");
                                ActivityTracker.getInstance().finishAll();
                            }
                            return true;
                        }
                    });

    /**
     * Tasks run once, in insertion order, during the first effective afterInit. Tasks added after
     * that are never run by this class.
     */
    private List<Runnable> pendingTasks = new ArrayList<Runnable>(2);
    private Application application;

    private AppBootstrap() {
    }

    private static void initImageCache(Context context) {
        ImageLoader.init(context);
    }

    /**
     * Logs is set up first so every later step can log, and the crash handler goes in next.
     * AppContext must be initialized before HttpHelper because HttpHelper reads its AppConfig. The
     * casts require the Application to be an EzApplication, otherwise they throw
     * ClassCastException.
     */
    public void init(Application application) {
        this.application = application;

        /* Log组件初始化, 早于其他所有组件初始化之前完成 */
        Logs.init(application).loadConfig();
        Logs.debug("Spotmau", "app created---");

        installCrashHandler();
        StaV1.init(application);

        JsonConfig.init(application);
        AppContext.getInstance()
                .init(this.application, ((EzApplication) application).getPlatform(),
                        ((EzApplication) application).getFlavorsConfig());
        ScreenMetrics.init(application);
        ResourceUtil.init(application);
        // 初始化数据库
        DatabaseManager.getInstance().init(application);
        // 初始化网络层
        HttpHelper.init(AppContext.getInstance().getAppConfig(), new HttpLogger());

        // 初始化 Image Cache
        initImageCache(this.application);
        com.cydalin.core.sdk.base.CoreInitializer.getInstance().init();

        // 初始化页面跟踪
        ActivityTracker.getInstance().register(this.application);
    }

    /**
     * markReady is called only as the last step, so a second call returns here. If an earlier step
     * throws, the next call starts the whole sequence again. Config is loaded before initImei and
     * checkAppVersion because both read or write values stored in it, and initImei runs first so
     * reportDeviceInfo can send the identifier.
     */
    public void afterInit(Application application) {
        if (AppContext.getInstance().isReady()) {
            return;
        }
        AppContext.getInstance().getAppConfig().loadConfig();
        initImei();
        this.checkAppVersion();
        ActivityTracker.getInstance().addListener(this);

        // Components are keyed by their interface class; later lookups through getComponent use
        // the same keys.
        ComponentHub.register(DeviceCoreApi.class, new CoreDeviceComponent());
        ComponentHub.register(DeviceModuleApi.class, new DeviceComponent());
        ComponentHub.register(com.cydalin.spotmau.dev.ipc.listener.IpcDeviceApi.class,
                new IpcComponent());
        ComponentHub.register(SensorApi.class, new SensorModule());
        ComponentHub.register(CBoxApi.class, new CBoxComponent());
        ComponentHub.register(DoorLockApi.class, new DoorLockModuleImpl());
        ComponentHub.register(UpgradeView.class, new UpgradeModule());
        ComponentHub.register(UserSession.class, new UserModule());
        ComponentHub.register(BehaviorCollector.class, new CollectionComponent());
        ComponentHub.register(LogComponent.class, new LogModuleImpl());
        ComponentHub.register(DLockBaseApi.class, new SmartDoorModule());
        ComponentHub.register(HomeModule.class, new HomeComponent());
        ComponentHub.register(MiddleComponentApi.class, new MiddleComponent());

        //注册顶层组件
        ComponentHub.setRootComponent(MiddleComponentApi.class);
        ComponentHub.collectDependencies();
        ComponentContext contex = new ComponentContext(application, AppContext.getInstance());
        ComponentHub.start(contex);
        ComponentHub.init(contex);
        // Pushed and offline messages from the GPB link reach the message store through here.
        ComponentHub.getComponent(DeviceCoreApi.class).getGpbApi()
                .setEventListener(new PushMessageListener());

        // Everything from here on relies on components already being started. That includes
        // startCollectionServices and pending tasks such as EzApplication.onAppInit.
        setupAutoLogin(application);
        refreshCloudConfig();
        //启动行为收集器的上传
        startCollectionServices();
        runPendingTasks();
        AppContext.getInstance().markReady();
    }

	//APP 启动时刷新云端配置相关的参数
    public void refreshCloudConfig() {
        final AppConfig appConfig = AppContext.getInstance().getAppConfig();
        ConfigListRequest request = new ConfigListRequest();
        request.platform = "android";
        request.client_type = (appConfig.getDeviceType() == 2 ? "pad" : "phone");
        request.develop_ident = AppContext.getInstance().getAppConfig().getBuildVersion();
        AppService appService =
                ApiServiceFactory.createServiceV4(AppService.class,
                        new ApiConfig.Builder().ocsApi().https(true).build());
        appService.getConfigList(request).enqueue(
                new retrofit2.Callback<ApiResponse<List<CloudConfigEntry>>>() {
                    @Override
                    public void onResponse(
                            retrofit2.Call<ApiResponse<List<CloudConfigEntry>>> call,
                            Response<ApiResponse<List<CloudConfigEntry>>> response) {
                        ApiResponse<List<CloudConfigEntry>> resp = response.body();
                        // Retrofit gives a null body for unsuccessful HTTP responses, so resp is
                        // checked before its status.
                        if ((resp != null) && (200 == resp.status)) {
                            appConfig.remoteConfig.mCloudConfigEntries = resp.result;
                            appConfig.persistConfig();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ApiResponse<List<CloudConfigEntry>>> call,
                            Throwable t) {
                    }
                });
    }

    /**
     * Any request that HttpHelper reports as unauthorized starts AutoLoginService through the
     * application context.
     */
    private void setupAutoLogin(Application application) {
        final Application autoApplicationRef = application;
        HttpHelper.setUnauthorizedListener(new UnauthorizedListener() {
            @Override
            public void onUnauthorized() {
                Intent i = new Intent(autoApplicationRef, AutoLoginService.class);
                autoApplicationRef.startService(i);
            }
        });
    }

    /**
     * Runs on the caller's thread; an exception from one task stops the remaining ones and escapes
     * afterInit before markReady.
     */
    private void runPendingTasks() {
        for (Runnable task : pendingTasks) {
            task.run();
        }
    }

    public void addPendingTask(Runnable task) {
        pendingTasks.add(task);
    }

    @Override
    public void onAppBecomingActive(Activity activity) {
        Logs.debug("Spotmau", "app active---");
    }

    /**
     * Cancels the pending finish-all message, then sends an explicit broadcast to CommonReceiver
     * in this package.
     */
    @Override
    public void onAppBecomingForeground(Activity activity) {
        Logs.debug("Spotmau", "app foreground---");
        messageHandler.removeMessages(0xEF);
        //发送广播通知usr模块app回到前台,手机界面
        Intent intent = new Intent("com.cydalin.com.app.not_background.touser");
        intent.setComponent(new ComponentName(activity.getPackageName(),
                "com.cydalin.ui.usr.utils.CommonReceiver"));
        activity.sendBroadcast(intent);
    }

    /**
     * Schedules message 0xEF after MAX_BACKGROUND, 60 × 60 × 1000 = 3,600,000 ms. If the app stays
     * in the background an hour, all activities are finished.
     */
    @Override
    public void onAppBecomingBackground(Activity activity) {
        Logs.debug("Spotmau", "app background---");
        Message msg = Message.obtain();
        msg.what = 0xEF; // 239
        messageHandler.sendMessageDelayed(msg, MAX_BACKGROUND);
    }

    /**
     * Becoming inactive also cancels the pending finish-all message.
     */
    @Override
    public void onAppBecomingInactive(Activity activity) {
        Logs.debug("Spotmau", "app inactive---");
        messageHandler.removeMessages(0xEF);
    }

    public void onAppTerminate(Application application) {
        Logs.debug("Spotmau", "app end---");
        // Components exist only once afterInit has run.
        UpgradeView upgradeView = ComponentHub.getComponent(UpgradeView.class);
        if (upgradeView != null) {
            upgradeView.refresh();
        }
    }

    /**
     * Dereferences the lookups directly, relying on both components having been registered earlier
     * in afterInit.
     */
    private void startCollectionServices() {
        ComponentHub.getComponent(BehaviorCollector.class).upload();
        ComponentHub.getComponent(LogComponent.class).startUpload();
    }

    /**
     * Replaces the default handler for all threads. It logs the stack trace, writes it formatted
     * into the error log file under the package-name log directory, then ends the process with
     * System.exit(1).
     */
    private void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                String stackTrace = Log.getStackTraceString(ex);
                Logs.error("spotmau", "fatal @" + thread.getId() + ":" + stackTrace);
                String logString =
                        Logs.getConfig().formatLog(4, "spotmau",
                                "@" + thread.getId() + ":" + stackTrace);
                FileUtils.writeFile(AppContext.getInstance().getPackageName() +
                        File.separator +
                        "log", Logs.getConfig().getErrorLogName(), logString, "UTF-8", true,
                        524288L);
                System.exit(1);
            }
        });
    }

	/**
	 * 获取imei唯一标识符（如果无法获取就使用mac地址生成的md5）
	 */
    private void initImei() {
        // Prefers the IMEI. When it is null, an MD5 of the device fingerprint concatenated with
        // the MAC address is used. On any exception, the fallback is stored only if no identifier
        // is already set, so an earlier value survives.
        try {
            Application app = AppContext.getInstance().getApplication();
            String imei = DeviceIdUtil.getImei(app);
            if (imei == null) {
                //使用Md5加密mac地址
                Logs.debug("Spotmau", "获取imei号失败");
                AppContext
                        .getInstance()
                        .getAppConfig()
                        .setImei(
                                Md5Util.md5(DeviceIdUtil.getDeviceFingerprint() +
                                        NetworkUtil.getMacAddress(AppContext.getInstance()
                                                .getApplication())));
            } else {
                //从手机里面读取imei
                AppContext.getInstance().getAppConfig().setImei(DeviceIdUtil.getImei(app));
            }
        } catch (Exception e) {
            Logs.debug("Spotmau", "获取imei号失败!");
            if (AppContext.getInstance().getAppConfig().getImei() == null) {
                AppContext
                        .getInstance()
                        .getAppConfig()
                        .setImei(
                                Md5Util.md5(DeviceIdUtil.getDeviceFingerprint() +
                                        NetworkUtil.getMacAddress(AppContext.getInstance()
                                                .getApplication())));
            }
        }
    }

	/**
	 * 检查应用的版本
	 * 如果是首次安装 会去向服务器获取注册ID
	 * 如果OS版本和APP版本发生了改变 会向服务器更新注册信息
	 */
    private void checkAppVersion() {
        // Without an app id, a new one is requested. Otherwise the id becomes the session key, and
        // the app re-registers when the stored OS or app version is missing or differs. For
        // example, a stored OS version "9" against a current release "10" triggers registerApp.
        String app_id = AppContext.getInstance().getAppConfig().getAppId();
        if (app_id == null) {
            reportDeviceInfo(null);
        } else {
            HttpHelper.setSessionKey(app_id);
            String os_version = AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.APP, "last_os_version");
            String app_version = AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.APP, "last_app_version");
            if (os_version == null ||
                    app_version == null ||
                    !os_version.equals(Build.VERSION.RELEASE) ||
                    !app_version.equals(AppInfoUtil.getVersionName(AppContext.getInstance()
                            .getApplication()))) {
                registerApp(app_id, null);
            }
        }
    }

	/**
	 * 向服务器获取注册ID
	 *
	 * @param callback 成功或者失败时的回调, 可以为 null
	 */
    private void reportDeviceInfo(final ResultCallback<AppId> callback) {
        // Success is judged by body status 200. A non-null result stores the app id, records the
        // sent versions so later starts skip re-registration, and sets the session key. The
        // callback gets 200 even when the result is null; other outcomes pass the HTTP code, or
        // HttpHelper's error code for a thrown failure.
        final CreateDeviceRequest param = new CreateDeviceRequest();
        param.platform = "android";
        param.os_version = Build.VERSION.RELEASE;
        param.device_type = "phone";
        param.model = Build.MODEL;
        param.imei = AppContext.getInstance().getAppConfig().getImei();
        param.mac = NetworkUtil.getMacAddress(AppContext.getInstance().getApplication());
        param.version = AppInfoUtil.getVersionName(AppContext.getInstance().getApplication());
        param.develop_ident = AppContext.getInstance().getAppConfig().getBuildVersion();

        ApiServiceFactory.createServiceV4(
                AppService.class,
                new ApiConfig.Builder()
                        .ocsApi()
                        .https(true)
                        .build()
        ).createDevice(param).enqueue(
                new retrofit2.Callback<ApiResponse<AppId>>() {
                    @Override
                    public void onResponse(
                            retrofit2.Call<ApiResponse<AppId>> call,
                            Response<ApiResponse<AppId>> response) {
                        ApiResponse<AppId> resp = response.body();
                        if ((resp != null) && (200 == resp.status)) {
                            AppId id = resp.result;
                            if (id != null) {
                                AppContext.getInstance().getAppConfig().setAppId(id.app_id);
                                AppSettings.getInstance().putString(
                                        0, IAppSettingManager.ModuleType.APP,
                                        "last_os_version", param.os_version);
                                AppSettings.getInstance().putString(
                                        0, IAppSettingManager.ModuleType.APP,
                                        "last_app_version", param.version);
                                HttpHelper.setSessionKey(id.app_id);
                            }
                            if (callback != null) {
                                callback.onResultCallback(200, id);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ApiResponse<AppId>> call,
                            Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

	/**
	 * 向云端发送注册信息
	 */
    private void registerApp(final String app_id, final ResultCallback<String> callback) {
        // Unlike reportDeviceInfo, success here is judged by the HTTP code 200, not by a status
        // inside the body. Only then are the versions recorded, so a failed update is retried on
        // the next start.
        final AppInfoReq param = new AppInfoReq();
        param.app_id = app_id;
        param.os_version = Build.VERSION.RELEASE;
        param.version = AppInfoUtil.getVersionName(AppContext.getInstance().getApplication());
        ApiServiceFactory.createServiceV4(
                AppService.class,
                new ApiConfig.Builder()
                        .ocsApi()
                        .https(true)
                        .build()
        ).updateDevice(param).enqueue(
                new retrofit2.Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(retrofit2.Call<ApiResponse<Void>> call,
                            Response<ApiResponse<Void>> response) {
                        if (200 == response.code()) {
                            AppSettings.getInstance().putString(
                                    0, IAppSettingManager.ModuleType.APP,
                                    "last_os_version", param.os_version);
                            AppSettings.getInstance().putString(
                                    0, IAppSettingManager.ModuleType.APP,
                                    "last_app_version", param.version);
                            if (callback != null) {
                                callback.onResultCallback(200, null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ApiResponse<Void>> call,
                            Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * Requires init to have set application, otherwise getAppContext throws NullPointerException.
     */
    public void trimImageCache() {
        ImageLoader.clearMemoryCache(getAppContext());
    }

    /**
     * Passes the system trim level unchanged to ImageLoader.
     */
    public void trimMemory(int level) {
        ImageLoader.preloadResource(getAppContext(), level);
    }

    public Application getApplication() {
        return application;
    }

    public Context getAppContext() {
        return application.getApplicationContext();
    }
}
