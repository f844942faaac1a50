/*
 * Hosts the setup guide shown after a device is added, for the device named by the "device_id"
 * intent extra. If that id does not resolve to an MdbDevice, it shows a toast and closes.
 * Otherwise it hides the title bar, puts the first guide step fragment into fl_info_content and
 * registers with DeviceCenter for realtime status changes. When a change arrives for this device,
 * the fragment that currently fills the container is asked to refresh through its presenter. The
 * listener is removed in onDestroy.
 */
package com.cydalin.ui.mdb.addguide;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cydalin.base.BasePresenter;
import com.cydalin.common.log.Logs;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceEvents;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.mdb.addguide.step.StayGuideFragment;
import com.cydalin.ui.mdb.config.MdbConfigBaseFragment;

import java.util.List;

/**
 * Mdb配置向导页面
 *
 */
public class MdbAddSucGuideActivity extends BaseSpotmauActivity implements DeviceEvents.StatusListener {
    private MdbDevice device;

    @Override
    public void initData() {
        // loadDevice fails on a missing intent, an unknown id or a device of another type. The
        // early return means no fragment is added and no listener is registered.
        if (!loadDevice()) {
            showTipToast(R.string.global_invalid_device);
            finish();
            return;
        }
        findViewById(R.id.title_bar).setVisibility(View.GONE);

        StayGuideFragment fragment = StayGuideFragment.newInstance(device.id);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fl_info_content, fragment);
        // commitAllowingStateLoss commits even after the activity state is saved, accepting that
        // this add may be lost on restore.
        transaction.commitAllowingStateLoss();

        this.registerListener();
    }

    private boolean loadDevice() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String deviceId = intent.getStringExtra("device_id");
        DeviceBase dev = DeviceCenter.getInstance().getDevice(deviceId);
        if (dev instanceof MdbDevice) {
            this.device = (MdbDevice)dev;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 刷新设备信息
     */
    private void refreshDeviceFragment() {
        FragmentManager manager = this.getSupportFragmentManager();
        try {
            // The guide steps replace each other in this container, so the fragment found is
            // whichever step is current. If it is not an MdbConfigBaseFragment, the cast throws,
            // and the catch logs the error and skips the refresh.
            MdbConfigBaseFragment currentFragment = (MdbConfigBaseFragment) manager.findFragmentById(R.id.fl_info_content);
            if (currentFragment != null) {
                currentFragment.getBasePresenter().refreshAll();
            }
        } catch (Exception e) {
            Logs.error("MdbAddSucGuideActivity", "fragment != MdbBaseFragment");
            e.printStackTrace();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.mdb_comment_setting;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
    
    @Override
    public void onStatusChanged(DeviceMonitor monitor, String category, List<String> items) {
        // Events for other devices, and events with a null monitor, are ignored by comparing
        // device ids.
        if (device != null && monitor != null && device.id.equals(monitor.device.id)) {
            this.refreshDeviceFragment();
        }
    }

    private void registerListener() {
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
    }

    private void unregisterListener() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener first stops DeviceCenter from calling back into a destroyed
        // activity.
        this.unregisterListener();
        super.onDestroy();
    }
}
