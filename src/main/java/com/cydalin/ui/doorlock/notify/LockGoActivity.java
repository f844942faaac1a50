/*
 * Opened from a notification click. It sets the app-wide loaded flag, hands its intent to
 * QuickNotificationManager, and finishes in the same onCreate, so it never stays on screen.
 */
package com.cydalin.ui.doorlock.notify;

import android.os.Bundle;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.ui.BaseSpotmauActivity;

/**
 * 通过Notification进入APP的Activity，完成跳转后立即关闭自己
 */
public class LockGoActivity extends BaseSpotmauActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class's onCreate already sees the flag.
        AppContext.getInstance().loaded = true;
        super.onCreate(savedInstanceState);
        // A null intent skips the handling, but the activity still finishes.
        if (getIntent() != null) {
            QuickNotificationManager.getInstance().handleClickIntent(this, getIntent());
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initData() {
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
