/*
 * Manual-add screen for smoke sensors with its tips, drawables and category; it gives no type key
 * and always shows the type row after binding a device. Once a device is reported added and has no
 * serial number, it opens QrCodeDeviceSnScanActivity for that device id.
 */
package com.cydalin.ui.device.scan.mad;

import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.scan.QrCodeDeviceSnScanActivity;

public class SmokeAddFragment extends DefaultIconManuallyAddFragment {
    public static final String TAG = "o";

    @Override
    protected CharSequence[] getTips() {
        return getTipsArray();
    }
    @Override
    public void showAdded(DeviceBase halDevice) {
        super.showAdded(halDevice);
        // The getActivity check skips the launch when the fragment no longer has a host activity.
        if(!halDevice.isHasDeviceSn() && getActivity() != null) {
            getActivity().startActivity(QrCodeDeviceSnScanActivity.createIntent(getActivity(), halDevice.id));
        }
    }
    protected String[] getTipsArray() {
        return getResources().getStringArray(R.array.device_smoke_sensor_add_tips);
    }

    @Override
    protected int getIconResource(boolean isN) {
        return isN ? R.drawable.device_add_smokedetector_n : R.drawable.device_add_smokedetector_d;
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.SmokeSensor;
    }

    @Override
    protected String getTypeKey() {
        return null;
    }

    @Override
    protected void bindDevice(DeviceBase halDevice) {
        super.bindDevice(halDevice);
        typeItem.setVisibility(View.VISIBLE);
    }
}
