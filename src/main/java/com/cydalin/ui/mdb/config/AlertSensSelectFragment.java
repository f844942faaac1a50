/*
 * Presents the alert-sensitivity choices for the current device and saves the chosen one,
 * branching on the device type at every step. The checks run MdbDevice first, then CameraDevice,
 * then IpcDevice, and the first match decides. MdbDevice and CameraDevice read the current value
 * from the "alert_sens" attribute and save through saveSettings with an attribute list from
 * buildSensorList. IpcDevice reads the cached IpcInfo.alertSens and saves through setAlertSense
 * with a callback. Stored values 2, 5 and 8 stand for list positions 0, 1 and 2, while MdbDevice
 * uses only 2 and 8 for its two positions.
 */
package com.cydalin.ui.mdb.config;

import android.widget.Toast;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageLogger;
import com.cydalin.spotmau.coredev.hal.attr.Attribute;
import com.cydalin.spotmau.dev.ipc.IPCSenseType;
import com.cydalin.spotmau.dev.ipc.bean.IpcInfo;
import com.cydalin.spotmau.dev.ipc.mdb.IpcDevice;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.ui.BaseSelectFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 布防灵敏度选择
 */

public class AlertSensSelectFragment extends BaseSelectFragment {
    /**
     * The title is empty, so the list rows carry all the text.
     */
    @Override
    public String getTitleText() {
        return "";
    }

    /**
     * Picks the string array by device type, in the same order as every other method here; a
     * device of any other type gets null.
     */
    @Override
    public String[] getItemTitles() {
        if (getDevice() instanceof MdbDevice) {
            String[] items = getResources().getStringArray(R.array.mdb_monitor_detection_status);
            return items;
        } else if (getDevice() instanceof com.cydalin.spotmau.dev.ipc.mdb.CameraDevice) {
            String[] items = getResources().getStringArray(R.array.detection_sens_status);
            return items;
        } else if (getDevice() instanceof IpcDevice) {
            String[] items = getResources().getStringArray(R.array.detection_sens_status);
            return items;
        }
        return null;
    }

    /**
     * Follows the same device-type order as getItemTitles, so each type gets the descriptions for
     * its own titles; other types get null.
     */
    @Override
    public String[] getItemDescs() {
        if (getDevice() instanceof MdbDevice) {
            return getResources().getStringArray(R.array.mdb_monitor_detection_status_info);
        } else if (getDevice() instanceof com.cydalin.spotmau.dev.ipc.mdb.CameraDevice) {
            return getResources().getStringArray(R.array.detection_sens_info);
        } else if (getDevice() instanceof IpcDevice) {
            return getResources().getStringArray(R.array.detection_sens_info);
        }
        return null;
    }

    /**
     * Each device type reads its current value through its own helper; a device of no listed type
     * starts at position 0.
     */
    @Override
    public int getSelectedIndex() {
        if (getDevice() instanceof MdbDevice) {
            return isDeviceOnline();
        } else if (getDevice() instanceof com.cydalin.spotmau.dev.ipc.mdb.CameraDevice) {
            return getSensitivityIndex();
        } else if (getDevice() instanceof IpcDevice) {
            return getDeviceSensitivityIndex();
        }
        return 0;
    }

    /**
     * MdbDevice and CameraDevice save through the attribute list with no callback. CameraDevice
     * and IpcDevice also upload a usage event keyed by the chosen position. A device of no listed
     * type does nothing.
     */
    @Override
    public void onItemSelected(final int index) {
        if (getDevice() instanceof MdbDevice) {
            saveSettings(buildSensorList(index), null);
        } else if (getDevice() instanceof com.cydalin.spotmau.dev.ipc.mdb.CameraDevice) {
            saveSettings(buildSensorList(index), null);
            UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", sensitivityDetailKey(index), 1, getDevice().id);
        } else if (getDevice() instanceof IpcDevice) {
            saveAlertSens(index);
            UsageLogger.uploadBehaviorEvent("shebei-shezhi", "shebei-shezhi-sxj", sensitivityDetailKey(index), 1, getDevice().id);

        }

    }

    /**
     * 保存布防灵敏度设置
     */
    private void saveAlertSens(final int index) {
        final IpcDevice device = (IpcDevice) getDevice();

        activity.showMessage(ResourceUtil.getString(R.string.zone_setting_hint));
        // The position is first turned into 2, 5 or 8 by sensitivityValue and then into an
        // IPCSenseType, so positions 0, 1 and 2 send the values for low, middle and high.
        device.setAlertSense(IPCSenseType.valueOf(sensitivityValue(index)), new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int code, Boolean ret) {

                activity.showLoading();
                // On success the cached IpcInfo.alertSens is updated, so getDeviceSensitivityIndex
                // shows the new level next time. The activity finishes on success and failure
                // alike.
                if (ret) {
                    ((IpcInfo) (AlertSensSelectFragment.this.getDevice().deviceInfo)).alertSens = sensitivityValue(index);
                    Toast.makeText(activity, R.string.zone_setting_suc, Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.showShort(activity, R.string.ipc_setting_fail);
                }
                activity.finish();
            }
        });

    }


    /**
     * For MdbDevice, position 0 gives 2 and any other position gives 8, which isDeviceOnline reads
     * back as 0 and 1. CameraDevice uses sensitivityValue, so position 1 gives 5. Any other device
     * type gets an empty list.
     */
    public List<Attribute> buildSensorList(int which) {
        List<Attribute> sensors = new ArrayList<>();
        if (getDevice() instanceof MdbDevice) {
            if (which == 0) {
                sensors.add(new Attribute("alert_sens", Integer.valueOf(2)));
            } else {
                sensors.add(new Attribute("alert_sens", Integer.valueOf(8)));
            }
        } else if (getDevice() instanceof com.cydalin.spotmau.dev.ipc.mdb.CameraDevice) {
            sensors.add(new Attribute("alert_sens", Integer.valueOf(sensitivityValue(which))));
        }
        return sensors;
    }

    /**
     * Returns 1 when alert_sens is neither -1 nor 2, and 0 otherwise: 8 gives 1, while 2 and -1
     * both give 0.
     */
    public int isDeviceOnline() {
        int status = getAttrInt("alert_sens");
        boolean isOnline = status != -1 && status != 2;
        return isOnline ? 1 : 0;
    }

    /**
     * 灵敏度
     */
    public int getSensitivityIndex() {
        int status = getAttrInt("alert_sens");
        Logs.debug("AlertSensSelectFragment", "getSensitivityStatus: status=" + status);
        // Maps 2, 5 and 8 to positions 0, 1 and 2; any other value, such as -1, falls back to the
        // middle position 1.
        switch (status) {
            case 2:
                return 0;//低等
            case 5:
                return 1;//中等
            case 8:
                return 2;//高等
            default:
                return 1;
        }

    }

    public int getDeviceSensitivityIndex() {
        // Position 1 is returned when there is no device, no device info or no IpcInfo, and for
        // any alertSens other than 2, 5 or 8.
        if (getDevice() != null && getDevice().deviceInfo != null && getDevice().deviceInfo instanceof IpcInfo) {
            int status = ((IpcInfo) getDevice().deviceInfo).alertSens;
            switch (status) {
                case 2:
                    return 0;//低等
                case 5:
                    return 1;//中等
                case 8:
                    return 2;//高等
            }
        }
        return 1;
    }

    /**
     * Positions 0 and 1 get their own event keys; position 2 and any larger or negative position
     * share the default key.
     */
    private String sensitivityDetailKey(int whichButton) {
        String key = "";
        switch (whichButton) {
            case 0:
                key = "shebei-shezhi-sxj-lingmindi";
                break;
            case 1:
                key = "shebei-shezhi-sxj-lingminzhong";
                break;
            default:
                key = "shebei-shezhi-sxj-lingmingao";
                break;
        }

        return key;
    }

    /**
     * This is the inverse of the index mappings above: 0 gives 2, 1 gives 5 and any other index
     * gives 8, so an out-of-range index is stored as the highest level.
     */
    public int sensitivityValue(int index) {
        switch (index) {
            case 0:
                return 2;
            case 1:
                return 5;
            default:
                return 8;
        }
    }
}
