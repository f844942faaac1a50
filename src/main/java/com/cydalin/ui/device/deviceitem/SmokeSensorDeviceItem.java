/*
 * Renders a smoke sensor tile. The smas field of a parsed SmokeStatusPayload drives both icon and
 * label, and 1 means an alarm. The icon parses the DeviceCenter attribute for the device id, while
 * the label parses the status passed in. List rendering runs the base showStatus before the grid
 * logic, so both views share one label. The tile also asks for a battery indicator.
 */
package com.cydalin.ui.device.deviceitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.sensor.bean.SmokeStatusPayload;
import com.cydalin.ui.device.adapter.DeviceNameUtils;
import com.cydalin.ui.device.bean.DeviceItem;

public class SmokeSensorDeviceItem extends DeviceItem {

    public SmokeSensorDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean interact) {
        // The offline check comes before parsing. Only smas 1 gives the alarm icon. A null
        // payload, smas 0, any other value, or a non-interactive tile gives the normal icon.
        if (interact) {
            if (DeviceNameUtils.isDisconnected(device)) {
                return R.drawable.device_icon_smokedetector_offline;
            }
            SmokeStatusPayload statusInfo = (SmokeStatusPayload) device.transformRealTimeStatus(DeviceCenter.getInstance().getDeviceAttribute(device.id));
            if (statusInfo != null) {
                if (statusInfo.smas == 1) {
                    return R.drawable.device_icon_smokedetector_deviant;
                } else if (statusInfo.smas == 0) {
                    return R.drawable.device_icon_smokedetector_on;
                }
            }
            return R.drawable.device_icon_smokedetector_on;
        }
        return R.drawable.device_icon_smokedetector_on;
    }

    @Override
    public void showStatus(TextView statusView, CategoryType categoryType, String status, boolean isLeft) {
        super.showStatus(statusView, categoryType, status, isLeft);
        // Called after the base, so the alarm visibility set here wins.
        showGridStatus(statusView, status, isLeft);
    }

    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }

    @Override
    public void showGridStatus(TextView statusView, String status, boolean isLeft) {
        super.showGridStatus(statusView, status, isLeft);

        SmokeStatusPayload statusInfo = (SmokeStatusPayload) device.transformRealTimeStatus(status);
        // Without a payload the view keeps what the base call set. smas 1 shows the warning text
        // on the danger background chosen by side; other values hide the label.
        if (statusInfo != null) {
            if (statusInfo.smas == 1) {//Abnormal
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(ResourceUtil.getColor(R.color.tab_list_alert_text_color));
                if (isLeft) {
                    statusView.setBackgroundResource(R.drawable.shape_solid_danger_right);
                } else {
                    statusView.setBackgroundResource(R.drawable.shape_solid_danger_left);
                }
                statusView.setText(ResourceUtil.getString(R.string.sensor_warning));
            } else {
                statusView.setVisibility(View.GONE);
            }

        }
    }
}
