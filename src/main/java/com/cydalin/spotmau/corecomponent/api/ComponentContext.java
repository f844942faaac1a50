/*
 * Shared state handed to each component's onStart and onInit: application, app config, creation
 * uptime in milliseconds, and the ordered component list, which stays null until start assigns it.
 */
package com.cydalin.spotmau.corecomponent.api;

import android.app.Application;
import android.os.SystemClock;

import com.cydalin.spotmau.main.AppContext;

import java.util.List;

public class ComponentContext {

    public final Application application;
    public final AppContext appConfig;
    public final long startTime;
    public List<Lifecycle> components;

    public ComponentContext(Application application, AppContext appConfig) {
        this.application = application;
        this.appConfig = appConfig;
        this.startTime = SystemClock.uptimeMillis();
    }

}
