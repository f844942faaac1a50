/*
 * Gas sensor add screen: tips come from a string array resource, with gas detector icons and the
 * type row shown after binding. It has no event key, so uploadAddEvent sends nothing. After the
 * added state is shown, a device without a serial number sends the user to a QR scan screen for
 * that device's id.
 */
package com.cydalin.ui.device.scan.mad;

import android.view.View;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.scan.QrCodeDeviceSnScanActivity;

public class GasSensorAddFragment extends DefaultIconManuallyAddFragment {
    public static final String GAS_SENSOR_TAG = "g";

    @Override
    protected CharSequence[] getTips() {
        return getTipsArray();
    }

    @Override
    public void showAdded(DeviceBase device) {
        super.showAdded(device);
        // Checked after the base has stored and shown the device; nothing is opened once the
        // fragment is detached.
        if(!device.isHasDeviceSn() && getActivity() != null) {
            getActivity().startActivity(QrCodeDeviceSnScanActivity.createIntent(getActivity(), device.id));
        }
    }

    protected String[] getTipsArray() {
        return getResources().getStringArray(R.array.device_gas_sensor_add_tips);
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.GasSensor;
    }

    @Override
    protected void bindDevice(DeviceBase device) {
        super.bindDevice(device);
        typeItem.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getIconResource(boolean light) {
        return light ? R.drawable.device_add_gasdetector_n : R.drawable.device_add_gasdetector_d;
    }

    @Override
    protected String getTypeKey() {
        return null;
    }
}
