package com.cydalin.core.sdk.base;

import android.content.Context;

import com.cydalin.core.cache.file.FileCache;
import com.cydalin.spotmau.main.AppContext;

import java.io.File;

/**
 * Prepares the core layer at start: the device file cache gets its folder in the app's cache.
 */
public class CoreInitializer {

    private static final CoreInitializer INSTANCE = new CoreInitializer();

    public static CoreInitializer getInstance() {
        return INSTANCE;
    }

    public void init() {
        Context context = AppContext.getInstance().getAppContext();
        FileCache.getInstance().init(new File(context.getCacheDir(), "files"));
    }
}
