package com.cydalin.common.util;

import android.content.Context;

public class AppUtils {

    /**
     * The application context (set at start through ResourceUtil.init).
     */
    public static Context getContext() {
        return ResourceUtil.getContext();
    }
}
