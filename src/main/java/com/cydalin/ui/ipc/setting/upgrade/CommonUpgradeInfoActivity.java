/*
 * Hosts the firmware upgrade screen for one device. It reads the "device_id" extra from the
 * launching intent and adds an UpgradeFragment for that device into the layout's fragment
 * container; the screen's logic lives in that fragment.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import android.content.Intent;

import com.cydalin.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseSpotmauActivity;

public class CommonUpgradeInfoActivity extends BaseSpotmauActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_upgrade;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("device_id");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, UpgradeFragment.newInstance(deviceId), "UpgradeFragment")
                .commit();
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter here; the fragment builds its own.
        return null;
    }
}
