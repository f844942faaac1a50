/*
 * Selection screen for video quality. MdbDevice2 devices get a two-option list, and other devices
 * get a four-option list. isDeviceOnline reads the current level from the config bean and turns it
 * into a list position; levelForIndex turns a position back into a level. saveQuality writes the
 * level's code into the device's extra info, saves it locally and closes the activity.
 */
package com.cydalin.ui.mdb.config;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice2;
import com.cydalin.ui.BaseSelectFragment;

/**
 * 视频质量
 *
 */
public class VideoQualityFragment extends BaseSelectFragment {
    /**
     * Reassigned on every getItemTitles call from the array that matches the device type.
     */
    private String[] modeOptions;

    @Override
    public String[] getItemTitles() {

        if (getDevice() instanceof MdbDevice2) {
            modeOptions = getResources().getStringArray(R.array.x1_video_mode);
        } else {
            modeOptions = getResources().getStringArray(R.array.ipc_video_mode);
        }
        return modeOptions;
    }

    @Override
    public String[] getItemDescs() {
        // Both device types share the same description array, whichever title list is shown.
        return getResources().getStringArray(R.array.ipc_video_mode_info);
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public int getSelectedIndex() {
        return isDeviceOnline();
    }

    @Override
    public void onItemSelected(int i) {
        QualityLevel level = levelForIndex(i);

        saveQuality(level);
    }

    public int isDeviceOnline() {
        // For MdbDevice2, Middle maps to 0 and Low to 1, and any other level also gives 0. For
        // other devices, High, Middle, Low and Auto map to 0–3, and any other level gives 1.
        QualityLevel qualityLevel = QualityLevel.valueOf(getConfigBean().qualityLevel);

        if (getDevice() instanceof MdbDevice2) {
            switch (qualityLevel) {
                case QualityMiddle:
                    return 0;
                case QualityLow:
                    return 1;
            }
            return 0;
        }
        switch (qualityLevel) {
            case QualityHigh:
                return 0;
            case QualityMiddle:
                return 1;
            case QualityLow:
                return 2;
            case QualityAuto:
                return 3;
        }
        return 1;
    }

    /**
     * Out-of-range indexes fall back to Low for MdbDevice2 and to Middle for other devices.
     */
    public QualityLevel levelForIndex(int index) {
        if (getDevice() instanceof MdbDevice2) {
            switch (index) {
                case 0:
                    return QualityLevel.QualityMiddle;
                case 1:
                    return QualityLevel.QualityLow;
            }
        return QualityLevel.QualityLow;
        } else {
        switch (index) {
            case 0:
                return QualityLevel.QualityHigh;
            case 1:
                return QualityLevel.QualityMiddle;
            case 2:
                return QualityLevel.QualityLow;
            case 3:
                return QualityLevel.QualityAuto;
        }
        return QualityLevel.QualityMiddle;
        }

    }

    /**
     * 保存画质设置
     *
     */
    private void saveQuality(QualityLevel qualityLevel) {
        // The level is stored only when the device and its extraInfo exist, but the activity is
        // closed either way.
        if (getDevice() != null && getDevice().extraInfo != null) {
            getDevice().extraInfo.qualityLevel = qualityLevel.code;
            getDevice().saveLocalData();
        }

        activity.finish();
    }
}
