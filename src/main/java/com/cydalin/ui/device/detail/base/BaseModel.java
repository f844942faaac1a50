package com.cydalin.ui.device.detail.base;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;

/**
 * Model of a device detail page that listens to the device only between onStart and onStop,
 * which the presenter's start and detachView drive. Subclasses read the device status in
 * onStart or loadStatus.
 */
public abstract class BaseModel<P extends DetailPresenter> extends BaseDetailModel<P> {

    public BaseModel(String deviceId) {
        super(deviceId);
    }

    @Override
    public void registerListeners() {
        onStart();
    }

    @Override
    public void unregisterListeners() {
        onStop();
        super.unregisterListeners();
    }

    public void onStart() {
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnDeviceEventListener(this);
        loadStatus();
    }

    public void onStop() {
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnDeviceEventListener(this);
    }

    /**
     * Queries the realtime status once when none is cached yet; the answer arrives as a status
     * change.
     */
    public void loadStatus() {
        if (device != null && TextUtils.isEmpty(device.getRealTimeStatus())) {
            device.queryRealTimeStatus(null);
        }
    }
}
