/*
 * Renders an infrared motion sensor tile from the value field of a parsed DetectStatusPayload,
 * where 1 means someone is detected. The icon parses the DeviceCenter attribute for the device id,
 * while the label parses the status string handed in. List rendering runs the base showStatus
 * before the grid logic. A tap opens the generic device detail screen, and the tile asks for a
 * battery indicator.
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
import com.cydalin.spotmau.dev.sensor.bean.DetectStatusPayload;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.bean.DeviceItem;

public class InfraredDeviceItem extends DeviceItem {


    public InfraredDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    public boolean onShowControlPage(Context context) {
        ActivityLauncher.openDeviceDetail(context, device.id, -1);
        return true;
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean interact) {
        // A non-interactive tile gets the off icon. When the device is remotely connected, a null
        // payload or value 0 gives off and value 1 gives on. A disconnected device, or any other
        // value, gets the offline icon.
        if (interact) {
            if (device.isRemoteConnected()) {
                DetectStatusPayload statusInfo = (DetectStatusPayload) device.transformRealTimeStatus(DeviceCenter.getInstance().getDeviceAttribute(device.id));
                if (statusInfo == null) {
                    return R.drawable.device_icon_infrareddetector_off;
                }
                if (statusInfo.value == 1) {
                    return R.drawable.device_icon_infrareddetector_on;
                } else if (statusInfo.value == 0) {
                    return R.drawable.device_icon_infrareddetector_off;
                }
            }
            return R.drawable.device_icon_infrareddetector_offline;
        } else {
            return R.drawable.device_icon_infrareddetector_off;
        }
    }

    @Override
    public void showStatus(TextView statusView, CategoryType categoryType, String status, boolean isLeft) {
        super.showStatus(statusView, categoryType, status, isLeft);
        // The grid logic runs after the base, so its visibility and text replace what the base
        // set.
        showGridStatus(statusView, status, isLeft);
    }

    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }

    @Override
    public void showGridStatus(TextView statusView, String status, boolean isLeft) {
        super.showGridStatus(statusView, status, isLeft);
        DetectStatusPayload statusInfo = (DetectStatusPayload) device.transformRealTimeStatus(status);
        // A null payload leaves the view as the base call left it. Value 1 shows the presence
        // text; any other value hides the label.
        if (statusInfo != null) {
            statusView.setVisibility(View.VISIBLE);
            if (statusInfo.value == 1) {
                statusView.setTextColor(ResourceUtil.getColor(R.color.tab_list_alert_text_color));
                if (isLeft) {
                    statusView.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                } else {
                    statusView.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                }
                statusView.setText(ResourceUtil.getString(R.string.device_body_sensor_status_somebody_txt));
            } else {
                statusView.setVisibility(View.GONE);
            }

        }
    }

}
