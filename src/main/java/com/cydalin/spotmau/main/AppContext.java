/*
 * Holds app-wide state behind one lazily created instance: the Application, its AppConfig, the
 * current locale with its matched tag, a main-thread Handler and a thread pool for background
 * work. init must run once before most getters, because the application and the executor stay null
 * until then; post drops work without notice before init. ready is a one-way flag that other
 * threads can read through isReady after markReady.
 */
package com.cydalin.spotmau.main;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.util.LocaleUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * 应用程序总上下文类
 */
public class AppContext {

    /**
     * 应用程序主线程handler
     */
    private Handler mainHandler;
    /**
     * 当前应用程序语种
     */
    private Locale locale;
    /**
     * 本地化字符串
     */
    private String localeTag;
    /**
     * 标记应用程序是否初始化
     */
    private boolean initialized = false;
    /**
     * 应用程序起始类
     */
    private Application application;
    /**
     * 应用程序异步调用线程池
     */
    private ScheduledExecutorService executor;

    /**
     * 应用程序的配置信息
     */
    private final AppConfig config = new AppConfig();

    /**
     * 是否加载完成
     */
    public boolean loaded = false;

    /**
     * 标记是否就绪
     */
    private volatile boolean ready = false;

    /**
     * Runs on the first getInstance call; the handler is bound to the main looper whatever thread
     * triggers this.
     */
    private AppContext() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取应用程序总上下文对象
     *
     * @return 应用程序总上地文
     */
    public static AppContext getInstance() {
        return AppContextHolder.INSTANCE;
    }

    /**
     * 初始化应用程序上下文
     *
     * @param app             应用程序对象
     * @param deviceType      应用程序设备类型
     * @param buildInfo       版本编译信息
     */
    public void init(Application app, int deviceType, AppBuildInfo buildInfo) {
        this.application = app;
        // The Application is passed as the config's context, so AppConfig's context-based getters
        // work once this returns.
        this.config.init(application, deviceType, buildInfo);
        this.locale = application.getResources().getConfiguration().locale;
        // localeTag is recomputed from locale here and in setLocale, so the two stay in step.
        this.localeTag = LocaleUtils.matchLocale(this.locale);
        // Fifteen core threads, each created as a daemon so it does not hold the JVM open.
        this.executor = Executors.newScheduledThreadPool(15, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(runnable);
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * 异步地执行一个任务
     *
     * @param runnable 要执行的任务
     */
    public void post(Runnable runnable) {
        // Before init, or for a null task, nothing runs and nothing is reported.
        if (executor == null || runnable == null)
            return;
        executor.execute(runnable);
    }

    /**
     * 获取应用程序语种
     */
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale value) {
        // A null locale is ignored and both fields keep their values.
        if (value == null)
            return;
        this.locale = value;
        localeTag = LocaleUtils.matchLocale(this.locale);
    }

    /**
     * 获取应用程序对象
     *
     * @return 应用程序对象
     */
    public Application getApplication() {
        return application;
    }

    public Context getAppContext() {
        // Throws NullPointerException before init, because application is null until then; the
        // same goes for the other application getters.
        return application.getApplicationContext();
    }

    /**
     * 获取应用程序文件夹对象
     *
     * @return 应用程序文件夹对象
     */
    public File getFilesDir() {
        return application.getFilesDir();
    }

    /**
     * 获取程序文件夹的路径
     *
     * @return 路径
     */
    public String getFilesDirPath() {
        return application.getFilesDir().getAbsolutePath();
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    /**
     * 获取当前应用程序的包名
     *
     * @return 包名
     */
    public String getPackageName() {
        return application.getPackageName();
    }

    /**
     * 获取应用程序配置信息
     *
     * @return 应用程序配置信息
     */
    public AppConfig getAppConfig() {
        return config;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * ready is volatile, so once this runs, any thread calling isReady sees true; nothing resets
     * it.
     */
    public void markReady() {
        this.ready = true;
    }

    /**
     * 应用上下文持有者
     */
    private static class AppContextHolder {
        private static final AppContext INSTANCE = new AppContext();
    }


}
