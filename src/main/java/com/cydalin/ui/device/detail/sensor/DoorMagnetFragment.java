/*
 * Door sensor detail screen that supplies the texts and icons SensorDetailFragment asks for in its
 * on, off and idle states. On pairs the doormag_closed text with the sensor_off drawable, and off
 * pairs doormag_opened with sensor_on. Idle uses the door offline text and the offline drawable.
 */
package com.cydalin.ui.device.detail.sensor;

import android.os.Bundle;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.detail.sensor2.SensorDetailFragment;

/**
 * 门磁设备
 */

public class DoorMagnetFragment extends SensorDetailFragment {

    /**
     * Stores the id under deviceId in the arguments Bundle.
     */
    public static DoorMagnetFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", id);

        DoorMagnetFragment fragment = new DoorMagnetFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public String getOnText() {
        return ResourceUtil.getString(R.string.doormag_closed);
    }

    @Override
    public String getOffText() {
        return ResourceUtil.getString(R.string.doormag_opened);
    }

    @Override
    public String getIdleText() {
        return ResourceUtil.getString(R.string.doormag_offline);
    }

    @Override
    public int getOnIconRes() {
        return R.drawable.device_control_sensor_off;
    }

    @Override
    public int getOffIconRes() {
        return R.drawable.device_control_sensor_on;
    }

    @Override
    public int getIdleIconRes() {
        return R.drawable.device_control_sensor_offline;
    }

}
