/*
 * Lets the user pick a video quality for an MdbDevice, CameraDevice or IpcDevice and saves it
 * through device.setResol. List positions 0, 1 and 2 map to the SUPER, HEIGHT and STANDARD
 * ordinals of VideoQualityLevel. qualityToLevel applies that same mapping both when reading the
 * current resolution and when saving. A usage event is uploaded only after the device answers with
 * code 200.
 */
package com.cydalin.ui.mdb.dialog;

import android.os.Bundle;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.dev.ipc.mdb.CameraDevice;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.exception.ResponseCodes;
import com.cydalin.ui.mdb.VideoQualityLevel;

public class VideoQualitySetting extends MdbBaseItemSelectDialog {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getCurrentSelection() {
        return qualityToLevel(device.getResol());
    }

    @Override
    public String[] getItemNames() {
        // Other device types get null.
        if (getDevice() instanceof MdbDevice) {
            String[] items = getResources().getStringArray(R.array.mdb_video_mode_status);
            return items;
        } else if (getDevice() instanceof CameraDevice) {
            String[] items = getResources().getStringArray(R.array.ipc_video_mode);
            return items;
        } else if (getDevice() instanceof IpcDevice) {
            String[] items = getResources().getStringArray(R.array.ipc_video_mode);
            return items;
        }
        return null;
    }

    @Override
    public void saveSelection(final int status) {
        activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
        device.setResol(qualityToLevel(status), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean ret) {
                activity.showLoading();
                showResult(code);
                // The listener is told with code 0 whether the response code counts as success,
                // before and apart from the usage upload.
                if (listener != null) {
                    listener.onResult(0, ResponseCodes.isSuccessCode(code));
                }
                if (code == 200) {
                    reportQuality(status);
                }
            }

        });
    }

    private void reportQuality(int status) {
        String key = null;
        // Position 0 and any unknown position share one key, while positions 1 and 2 have their
        // own.
        switch (status) {
            case 0:
                key = "shebei-shezhi-my-chaoqing";
                break;

            case 1:
                key = "shebei-shezhi-my-gaoqing";
                break;

            case 2:
                key = "shebei-shezhi-my-biaoqing";
                break;

            default:
                key = "shebei-shezhi-my-chaoqing";
                break;

        }

        if(key != null) {
            UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-my", key, 1, device.id);
        }
    }

    /**
     * Position 0 gives SUPER, 1 gives HEIGHT and 2 gives STANDARD; any other value, negatives
     * included, becomes STANDARD.
     */
    public int qualityToLevel(int status) {
        switch (status) {
            case 0://超高
                return VideoQualityLevel.SUPER.ordinal();
            case 1://高品质
                return VideoQualityLevel.HEIGHT.ordinal();
            case 2://一般画质
                return VideoQualityLevel.STANDARD.ordinal();
        }
        return VideoQualityLevel.STANDARD.ordinal();
    }
}
