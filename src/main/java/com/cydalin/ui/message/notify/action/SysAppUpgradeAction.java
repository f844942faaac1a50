/*
 * Handles app upgrade notices by opening the main screen on tab index 0, reusing an existing
 * instance rather than stacking a new one.
 */
package com.cydalin.ui.message.notify.action;

import android.content.Context;
import android.content.Intent;

import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.message.notify.go.GoAction;
import com.cydalin.ui.message.notify.go.GoMessage;

/**
 * 应用更新
 */
public class SysAppUpgradeAction extends GoAction {

    @Override
    public boolean isAllowed(GoMessage message) {
        // isEnabled() keeps its default true here, so the message is allowed whatever its home id.
        return isEnabled();
    }

    @Override
    public boolean isDisplayable(GoMessage message) {
        return false;
    }

    @Override
    public String[] getEventTypes() {
        return new String[]{"SYS_APP_UPGRADE"};
    }

    @Override
    public Intent createIntent(Context context, GoMessage message) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_main_tab_index", 0);
        return intent;
    }
}
