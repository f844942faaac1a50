/*
 * A two-item off/on list for the camera's indicator light: the current choice is read from the
 * device, and a new choice is saved as the led_status attribute and then mirrored into the cached
 * device info.
 */
package com.cydalin.ui.ipc.setting.select;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.bean.IpcDeviceInfo;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's indicator light (SettingSelectActviity item 5, from the guiding lights row of
 * CameraSettingFragment): off or on, kept in the device's led_status.
 */
public class IpcShortcutSelectFragment extends BaseSelectFragment {

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String[] getItemTitles() {
        // Index 0 is off and index 1 is on, and onItemSelected sends that index unchanged as the
        // led_status value.
        return new String[]{getString(R.string.guiding_light_close), getString(R.string.guiding_light_open)};
    }

    @Override
    public String[] getItemDescs() {
        return null;
    }

    /**
     * led_status 1 selects "on"; anything else "off".
     */
    @Override
    public int getSelectedIndex() {
        return getDevice().getMinVolume() == 1 ? 1 : 0;
    }

    @Override
    public void onItemSelected(final int position) {
        List<Attribute> attrs = new ArrayList<>();
        attrs.add(new Attribute("led_status", position));
        saveSettings(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // When saveSettings answers, the chosen position is copied into the cached
                // IpcDeviceInfo's led_status; device info of any other type is left untouched.
                if (getDevice().deviceInfo instanceof IpcDeviceInfo) {
                    ((IpcDeviceInfo) getDevice().deviceInfo).led_status = position;
                }
            }
        });
    }
}
