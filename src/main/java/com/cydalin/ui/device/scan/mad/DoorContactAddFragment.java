/*
 * Door contact add screen: tips come from a string array resource, with sensor icons and its own
 * event key.
 */
package com.cydalin.ui.device.scan.mad;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.CategoryType;

public class DoorContactAddFragment extends DefaultIconManuallyAddFragment {

    @Override
    protected CharSequence[] getTips() {
        return getTipsArray();
    }

    /**
     * Overrides the null default. Because door contact counts as a contact type, onViewCreated
     * shows this image.
     */
    @Override
    protected Integer getTipIcon() {
        return R.drawable.deviceadd_sensor_img1;
    }

    protected String[] getTipsArray() {
        return getResources().getStringArray(R.array.device_door_contact_add_tips);
    }

    @Override
    protected CategoryType getCategory() {
        return CategoryType.SensorDoorContact;
    }

    @Override
    protected int getIconResource(boolean light) {
        return light ? R.drawable.device_add_sensor_n : R.drawable.device_add_sensor_d;
    }

    @Override
    protected String getTypeKey() {
        return "menci";
    }
}
