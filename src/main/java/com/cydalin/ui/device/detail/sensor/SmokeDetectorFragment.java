/*
 * Smoke sensor detail screen that supplies the texts and icons SensorDetailFragment asks for. On
 * maps to the normal text and the smokedetector_on drawable, and off to the warning text and the
 * deviant drawable. Idle maps to the shared sensor offline text and the offline drawable.
 */
package com.cydalin.ui.device.detail.sensor;

import android.os.Bundle;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.device.detail.sensor2.SensorDetailFragment;

/**
 * 烟雾传感器
 */

public class SmokeDetectorFragment extends SensorDetailFragment {

    /**
     * Same pattern as the other sensor screens: the id goes into the arguments under deviceId.
     */
    public static SmokeDetectorFragment newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", id);

        SmokeDetectorFragment fragment = new SmokeDetectorFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public String getOnText() {
        return ResourceUtil.getString(R.string.sensor_normal);
    }

    @Override
    public String getOffText() {
        return ResourceUtil.getString(R.string.sensor_warning);
    }

    @Override
    public String getIdleText() {
        return ResourceUtil.getString(R.string.sensor_offline);
    }

    @Override
    public int getOnIconRes() {
        return R.drawable.device_control_smokedetector_on;
    }

    @Override
    public int getOffIconRes() {
        return R.drawable.device_control_smokedetector_deviant;
    }

    @Override
    public int getIdleIconRes() {
        return R.drawable.device_control_smokedetector_offline;
    }

}
