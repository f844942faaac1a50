/*
 * Lazily creates one Handler on the main looper and returns that same instance on every later
 * call.
 */
package com.cydalin.ui;

import android.os.Handler;
import android.os.Looper;

public class MainHandlerProvider {

    private Handler mainHandler;

    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
