/*
 * Offers three night view choices and writes light_mode, plus light_status when needed, through
 * saveSettings. It then copies the values into the cached IpcDeviceInfo.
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
 * The camera's night view (SettingSelectActviity item 6, from the night view row of
 * CameraSettingFragment): auto, always on or off. Auto is light_mode 0; the other two are
 * light_mode 1 with light_status 1 (on) or 0 (off), as CameraSettingModel.getNightViewValue reads
 * them.
 */
public class IpcDetectionSelectFragment extends BaseSelectFragment {

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String[] getItemTitles() {
        return new String[]{getString(R.string.auto_night_view), getString(R.string.continue_night_view),
                getString(R.string.close_night_view)};
    }

    @Override
    public String[] getItemDescs() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        // The current choice is read from getVideoWidth and getVideoHeight. Width other than 1
        // selects auto (0); otherwise height 0 selects off (2) and any other height selects on
        // (1).
        if (getDevice().getVideoWidth() != 1) {
            return 0;
        }
        return getDevice().getVideoHeight() == 0 ? 2 : 1;
    }

    @Override
    public void onItemSelected(int position) {
        // Example: position 2 gives light_mode 1 and light_status 0, position 1 gives 1 and 1, and
        // position 0 gives light_mode 0.
        final int lightMode = position == 0 ? 0 : 1;
        final int lightStatus = position == 1 ? 1 : 0;
        List<Attribute> attrs = new ArrayList<>();
        attrs.add(new Attribute("light_mode", lightMode));
        // light_status is sent only with light_mode 1.
        if (lightMode == 1) {
            attrs.add(new Attribute("light_status", lightStatus));
        }
        saveSettings(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // The cache is updated without looking at code or result.
                if (getDevice().deviceInfo instanceof IpcDeviceInfo) {
                    IpcDeviceInfo info = (IpcDeviceInfo) getDevice().deviceInfo;
                    info.light_mode = lightMode;
                    if (lightMode == 1) {
                        info.light_status = lightStatus;
                    }
                }
            }
        });
    }
}
