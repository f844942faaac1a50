/*
 * Fallback action that brings the main screen to the front and clears any activities above it.
 */
package com.cydalin.ui.message.notify.action;

import android.content.Context;
import android.content.Intent;

import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

/**
 * 主页
 */
public class MainActivityAction extends GoAction {

    @Override
    public Intent createIntent(Context context, GoMessage message) {
        return createMainIntent(context);
    }

    protected Intent createMainIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected boolean isEnabled() {
        // Enabled only while the activity tracker holds a MainActivity, so GoAction.isAllowed
        // refuses this fallback once the main screen is gone.
        return ActivityTracker.getInstance().hasActivity(MainActivity.class.getSimpleName());
    }
}
