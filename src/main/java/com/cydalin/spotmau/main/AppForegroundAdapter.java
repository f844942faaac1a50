/*
 * Listener with empty bodies for all four app state callbacks, so a subclass overrides only the
 * ones it needs before being passed to ActivityTracker.addListener.
 */
package com.cydalin.spotmau.main;

import android.app.Activity;

public class AppForegroundAdapter implements AppForegroundListener {
    @Override
    public void onAppBecomingActive(Activity activity) {

    }

    @Override
    public void onAppBecomingInactive(Activity activity) {

    }

    @Override
    public void onAppBecomingBackground(Activity activity) {

    }

    @Override
    public void onAppBecomingForeground(Activity activity) {

    }
}
