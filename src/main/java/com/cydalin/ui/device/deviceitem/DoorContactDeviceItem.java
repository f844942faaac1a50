/*
 * Renders a door contact sensor tile. The icon and the short grid label both come from the
 * switch_state field of a parsed DoorStatusResPayload, where 1 reads as on and 0 as off. The icon
 * parses the latest attribute DeviceCenter holds for the device id, while the label parses the
 * status string passed in. A tap opens the generic device detail screen, and the tile asks for a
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
import com.cydalin.spotmau.dev.door.bean.DoorStatusResPayload;
import com.cydalin.ui.ActivityLauncher;
import com.cydalin.ui.device.bean.DeviceItem;

public class DoorContactDeviceItem extends DeviceItem {

    public DoorContactDeviceItem(DeviceBase device, Context context) {
        super(device, context);
    }

    public boolean onShowControlPage(Context context) {
        ActivityLauncher.openDeviceDetail(context, device.id, -1);
        return true;
    }

    @Override
    public int getDeviceIcon(DeviceBase device, boolean interact) {
        // A non-interactive tile gets the off icon. When the device is connected, a missing
        // payload also gives off. A switch_state other than 0 or 1 falls through to the offline
        // icon, the same as a disconnected device.
        if (interact) {
            if (device.isRemoteConnected()) {
                DoorStatusResPayload statusInfo = (DoorStatusResPayload) device.transformRealTimeStatus(DeviceCenter.getInstance().getDeviceAttribute(device.id));
                if (statusInfo == null) {
                    return R.drawable.device_icon_sensor_off;
                }
                if (statusInfo.switch_state == 1) {
                    return R.drawable.device_icon_sensor_on;
                } else if (statusInfo.switch_state == 0) {
                    return R.drawable.device_icon_sensor_off;
                }
            }
            return R.drawable.device_icon_sensor_offline;
        } else {
            return R.drawable.device_icon_sensor_off;
        }
    }

    @Override
    public void showStatus(TextView statusView, CategoryType categoryType, String status, boolean isLeft) {
        // Skips super.showStatus, so list and grid views both render this sensor through
        // showGridStatus alone.
        showGridStatus(statusView, status, isLeft);
    }

    @Override
    public boolean needShowBatteryStatus() {
        return true;
    }

    @Override
    public void showGridStatus(TextView statusView, String status, boolean isLeft) {
        super.showGridStatus(statusView, status, isLeft);
        DoorStatusResPayload statusInfo = (DoorStatusResPayload) device.transformRealTimeStatus(status);
        // A null payload leaves the view as the base call left it. Only switch_state 1 shows the
        // on label; any other value hides it.
        if (statusInfo != null) {
            statusView.setVisibility(View.VISIBLE);
            if (statusInfo.switch_state == 1) {
                statusView.setTextColor(ResourceUtil.getColor(R.color.tab_list_alert_text_color));
                if (isLeft) {
                    statusView.setBackgroundResource(R.drawable.shape_solid_status_normal_right);
                } else {
                    statusView.setBackgroundResource(R.drawable.shape_solid_status_normal_left);
                }
                statusView.setText(ResourceUtil.getString(R.string.switch_on));
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }
}
