/*
 * Application subclass that starts AppBootstrap in onCreate and forwards terminate, low-memory and
 * trim-memory callbacks to it. onAppInit is queued as a pending task, so a subclass override runs
 * during afterInit, after components are started. getPlatform and getFlavorsConfig are read by
 * AppBootstrap.init when it sets up AppContext, and subclasses may override them.
 */
package com.cydalin.main;

import android.app.Application;
import android.content.res.Configuration;

import com.cydalin.spotmau.main.AppBuildInfo;
import com.cydalin.spotmau.main.AppContext;

public class EzApplication extends Application {
    private static final String TAG = "EzApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything else uses AppBootstrap or AppContext; it also creates the
        // singleton, and with it its Handler, on the main thread.
        AppBootstrap.getInstance().init(this);

        AppBootstrap.getInstance().addPendingTask(new Runnable() {
            @Override
            public void run() {
                onAppInit();
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Updates AppContext only when the locale actually changed.
        if (!newConfig.locale.equals(AppContext.getInstance().getLocale())) {
            AppContext.getInstance().setLocale(newConfig.locale);
        }
    }

    /**
     * Empty hook for subclasses; it runs only if afterInit reaches its pending tasks.
     */
    protected void onAppInit() {
    }

    @Override
    public void onTerminate() {
        AppBootstrap.getInstance().onAppTerminate(this);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppBootstrap.getInstance().trimImageCache();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AppBootstrap.getInstance().trimMemory(level);
    }


    /**
     * Default null is passed straight into AppContext.init.
     */
    public AppBuildInfo getFlavorsConfig() {
        return null;
    }

    /**
     * Default platform value 1, passed into AppContext.init.
     */
    protected int getPlatform() {
        return 1;
    }
}
