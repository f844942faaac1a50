/*
 * Body sensor detail screen that supplies the texts and icons SensorDetailFragment asks for. On
 * pairs the nobody text with the infrareddetector_off drawable, and off pairs the somebody text
 * with the infrareddetector_on drawable. Idle uses the offline text and drawable.
 */
package com.cydalin.ui.device.detail.sensor;

import android.os.Bundle;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.detail.sensor2.SensorDetailFragment;

/**
 * 人体传感器
 */

public class InfraredDetectorFragment extends SensorDetailFragment {

    /**
     * Same pattern as the other sensor screens: the id goes into the arguments under deviceId.
     */
    public static InfraredDetectorFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", id);

        InfraredDetectorFragment fragment = new InfraredDetectorFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public String getOnText() {
        return ResourceUtil.getString(R.string.device_body_sensor_status_nobody_txt);
    }

    @Override
    public String getOffText() {
        return ResourceUtil.getString(R.string.device_body_sensor_status_somebody_txt);
    }

    @Override
    public String getIdleText() {
        return ResourceUtil.getString(R.string.device_body_sensor_status_offline_txt);
    }

    @Override
    public int getOnIconRes() {
        return R.drawable.device_control_infrareddetector_off;
    }

    @Override
    public int getOffIconRes() {
        return R.drawable.device_control_infrareddetector_on;
    }

    @Override
    public int getIdleIconRes() {
        return R.drawable.device_control_infrareddetector_offline;
    }

}
