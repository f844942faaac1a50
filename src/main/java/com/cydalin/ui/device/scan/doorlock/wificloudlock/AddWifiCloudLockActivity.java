/*
 * Hosts the WiFi cloud lock add flow. It sets up the title bar and places the first guide page in
 * R.id.fragment_container. Later pages replace each other in that container and push onto the back
 * stack, so back presses step back one page at a time until the stack is empty and the activity
 * finishes. The title's right button forwards its clicks to a callback that a fragment installs
 * with setRightButtonCallback.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.ViewClickCallback;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.view.CustomTitlebar;

public class AddWifiCloudLockActivity extends BaseSpotmauActivity {

    /**
     * Installed by the fragment that owns the right button; it stays null until then, and right
     * button clicks are ignored while it is null.
     */
    private ViewClickCallback rightButtonCallback;

    @Override
    public int getLayoutId() {
        return R.layout.lock_add_bluetooth_activity;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.title_bar);
        titlebar.showBackAndTitle(getString(R.string.lock_add_wifi_lock_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickListener() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType type, View button) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        if (rightButtonCallback != null) {
                            rightButtonCallback.onViewClick(button);
                        }
                        break;
                }
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        // The first page is added only when the container is empty, so a recreated activity whose
        // fragment manager already restored a page does not stack a second guide page on top.
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            DoorLockGuideSecondFragment fragment = new DoorLockGuideSecondFragment();
            manager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        int num = getSupportFragmentManager().getBackStackEntryCount();
        // With two pages pushed by the guide steps, for example, one back press returns to the
        // previous page instead of leaving the flow.
        if (num > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void setRightButtonCallback(ViewClickCallback callback) {
        this.rightButtonCallback = callback;
    }
}
