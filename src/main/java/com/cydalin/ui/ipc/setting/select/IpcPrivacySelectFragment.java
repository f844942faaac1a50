/*
 * Maps the two choices to IPCFlipType, sends them with setFlip, and on code 200 writes the flip
 * into whichever info type the device holds. It then saves local data. The screen closes after any
 * answer.
 */
package com.cydalin.ui.ipc.setting.select;

import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.IPCFlipType;
import com.cydalin.spotmau.dev.ipc.bean.IpcDeviceInfo;
import com.cydalin.spotmau.dev.ipc.bean.IpcInfo;
import com.cydalin.ui.BaseSelectFragment;

/**
 * The picture orientation (SettingSelectActviity item 7, from the flip row of IPCSettingActivity):
 * normal or turned by 180 degrees, sent with BaseIPC.setFlip.
 */
public class IpcPrivacySelectFragment extends BaseSelectFragment {

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public String[] getItemTitles() {
        return new String[]{getString(R.string.ipc_setting_flip_none), getString(R.string.ipc_setting_flip_all)};
    }

    @Override
    public String[] getItemDescs() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        Object info = getDevice().deviceInfo;
        if (info instanceof IpcInfo) {
            // A null flipType or FlipNone selects normal (0).
            return ((IpcInfo) info).flipType != null && ((IpcInfo) info).flipType != IPCFlipType.FlipNone ? 1 : 0;
        }
        // Devices whose info is not IpcInfo are read from getFrameRate: any value other than zero
        // selects turned (1).
        return getDevice().getFrameRate() != 0 ? 1 : 0;
    }

    @Override
    public void onItemSelected(int position) {
        // Position 1 is FlipAll; any other position is FlipNone.
        final IPCFlipType flipType = position == 1 ? IPCFlipType.FlipAll : IPCFlipType.FlipNone;
        activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
        getDevice().setFlip(flipType, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                activity.showLoading();
                // Only code 200 counts as success. IpcInfo stores the enum, while IpcDeviceInfo
                // stores its numeric code in video_flip.
                if (code == 200) {
                    Object info = getDevice().deviceInfo;
                    if (info instanceof IpcInfo) {
                        ((IpcInfo) info).flipType = flipType;
                    } else if (info instanceof IpcDeviceInfo) {
                        ((IpcDeviceInfo) info).video_flip = flipType.code;
                    }
                    getDevice().saveLocalData();
                    Toast.makeText(activity, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.zone_setting_fail, Toast.LENGTH_SHORT).show();
                }
                // Closing happens on success and on failure alike.
                activity.finish();
            }
        });
    }
}
