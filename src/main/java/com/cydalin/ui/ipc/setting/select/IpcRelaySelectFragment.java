/*
 * Stores the alarm sound as alarm_audio_type, one more than the list position. After saveSettings
 * answers, it copies the value into the cached IpcDeviceInfo.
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
 * The camera's alarm sound (SettingSelectActviity item 8, from SoundSettingFragment): siren (1),
 * off (2) or danger alarm (3) in alarm_audio_type, the values SoundSettingFragment shows.
 */
public class IpcRelaySelectFragment extends BaseSelectFragment {

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String[] getItemTitles() {
        return new String[]{getString(R.string.police_car), getString(R.string.close_off),
                getString(R.string.danger_alarm)};
    }

    @Override
    public String[] getItemDescs() {
        return null;
    }

    /**
     * Any value other than 2 and 3 shows the siren, as SoundSettingFragment does.
     */
    @Override
    public int getSelectedIndex() {
        int type = getDevice().getStorageLevel();
        // The current value is read from getStorageLevel. Example: 3 selects index 2 (danger
        // alarm), and 0 or 5 selects index 0.
        return type == 2 || type == 3 ? type - 1 : 0;
    }

    @Override
    public void onItemSelected(int position) {
        // Example: position 1 (off) sends type 2.
        final int type = position + 1;
        List<Attribute> attrs = new ArrayList<>();
        attrs.add(new Attribute("alarm_audio_type", type));
        saveSettings(attrs, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // The cache is set whatever code or result comes back.
                if (getDevice().deviceInfo instanceof IpcDeviceInfo) {
                    ((IpcDeviceInfo) getDevice().deviceInfo).alarm_audio_type = type;
                }
            }
        });
    }
}
